/*
 * Wraps an editable EditText with a label and an error line, all inflated from
 * material_text_input_view into this LinearLayout. setValue puts a value in and getValue returns
 * the EditText's current text. setInputType switches the keyboard between numeric and plain text,
 * and addTextChangedListener lets callers react to typing.
 */
package ro.cylavel.utilities.inputs.views

import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import ro.cylavel.R
import ro.cylavel.utilities.inputs.data.ErrorTag

/**
 * Material design text input view
 */
class MaterialTextInputView : LinearLayout, MaterialStringValueInputView {
    val label: TextView
    val input: EditText
    val error: TextView

    /**
     * All three constructors repeat the inflate-then-bind steps, so the non-null views are
     * assigned on every construction path.
     */
    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.material_text_input_view, this)
        label = findViewById(R.id.label)
        input = findViewById(R.id.input)
        error = findViewById(R.id.error)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.material_text_input_view, this)
        label = findViewById(R.id.label)
        input = findViewById(R.id.input)
        error = findViewById(R.id.error)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.material_text_input_view, this)
        label = findViewById(R.id.label)
        input = findViewById(R.id.input)
        error = findViewById(R.id.error)
    }

    override fun setLabel(label: String) {
        this.label.text = label
    }

    override fun setError(errorMessage: String?) {
        // A null or empty message hides the error with GONE; any other text makes the line visible
        // and shows it.
        this.error.visibility = if (errorMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
        this.error.text = errorMessage
    }

    override fun setValue(value: String?) {
        this.input.setText(value)
    }

    override fun getValue(): String? {
        return this.input.text?.toString()
    }

    /**
     * Input types could be "text" or "numeric"
     * @param inputType
     */
    fun setInputType(inputType: String) {
        // Only the exact string "numeric" selects number input; any other value, including
        // "Numeric" or "", falls back to plain text.
        when {
            inputType == "numeric" -> {
                this.input.inputType = InputType.TYPE_CLASS_NUMBER
                // The key listener limits typed characters to digits and the dot, so "12.5" can be
                // entered but "-3" cannot.
                this.input.keyListener = DigitsKeyListener.getInstance("0123456789.")
            }

            else -> this.input.inputType = InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Add input text change watcher
     * @param textWatcher
     */
    fun addTextChangedListener(textWatcher: TextWatcher) {
        input.addTextChangedListener(textWatcher)
    }

    override fun setErrorTag(errorTag: ErrorTag?) {
        this.error.tag = errorTag
    }
}
