/*
 * Multi-line text input made of a label, an editable field and an error line, inflated from one
 * layout, exposing its text as a nullable String. Each constructor inflates and binds the three
 * children. setError shows or hides the error line depending on whether a message is given.
 */
package ro.cylavel.utilities.inputs.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import ro.cylavel.R
import ro.cylavel.utilities.inputs.data.ErrorTag

class MaterialAreaTextInputView : LinearLayout, MaterialStringValueInputView {
    /**
     * These vals have no initializer, so every constructor must assign all three. Leaving the
     * binding out of any one constructor stops the class from compiling.
     */
    val label: TextView
    val input: EditText
    val error: TextView

    constructor(context: Context?) : super(context) {
        inflate(this.context, R.layout.material_area_text_input_view, this)

        label = findViewById(R.id.label)
        input = findViewById(R.id.input)
        error = findViewById(R.id.error)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(this.context, R.layout.material_area_text_input_view, this)

        label = findViewById(R.id.label)
        input = findViewById(R.id.input)
        error = findViewById(R.id.error)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(this.context, R.layout.material_area_text_input_view, this)

        label = findViewById(R.id.label)
        input = findViewById(R.id.input)
        error = findViewById(R.id.error)
    }

    override fun setValue(value: String?) {
        input.setText(value)
    }

    /**
     * Returns the field's current text as a String, or null only if the EditText reports no text.
     */
    override fun getValue(): String? {
        return input.text?.toString()
    }

    override fun setLabel(label: String) {
        this.label.text = label
    }

    override fun setError(errorMessage: String?) {
        // A null or empty message hides the error line with GONE so it takes no space. Any other
        // message makes it visible.
        error.visibility = if (errorMessage.isNullOrEmpty()) {
            GONE
        } else {
            VISIBLE
        }
        error.text = errorMessage
    }

    /**
     * The ErrorTag is stored as the error TextView's tag and does not change the shown message.
     */
    override fun setErrorTag(errorTag: ErrorTag?) {
        error.tag = errorTag
    }
}
