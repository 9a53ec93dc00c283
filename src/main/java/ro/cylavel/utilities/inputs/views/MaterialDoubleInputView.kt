/*
 * Range input with a label, a minimum field, a maximum field and an error line, all inflated from
 * one layout. Its value is a two-item string list, with index 0 for the minimum and index 1 for
 * the maximum. The fields are TextViews filled through setValue, and both share one click
 * listener.
 */
package ro.cylavel.utilities.inputs.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ro.cylavel.R
import ro.cylavel.utilities.inputs.data.ErrorTag

class MaterialDoubleInputView : ConstraintLayout, MaterialDoubleStringValueInputView {
    private val label: TextView
    private val minInput: TextView
    private val maxInput: TextView
    private val error: TextView

    constructor(context: Context) : super(context) {
        inflate(this.context, R.layout.material_double_input_view, this)

        label = findViewById(R.id.label)
        minInput = findViewById(R.id.min_input)
        maxInput = findViewById(R.id.max_input)
        error = findViewById(R.id.error)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(this.context, R.layout.material_double_input_view, this)

        label = findViewById(R.id.label)
        minInput = findViewById(R.id.min_input)
        maxInput = findViewById(R.id.max_input)
        error = findViewById(R.id.error)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(this.context, R.layout.material_double_input_view, this)

        label = findViewById(R.id.label)
        minInput = findViewById(R.id.min_input)
        maxInput = findViewById(R.id.max_input)
        error = findViewById(R.id.error)
    }

    override fun setValue(value: ArrayList<String>?) {
        // Both fields are first reset to the minim and maxim string resources, so a null or short
        // list leaves placeholder text. For example, ["10"] sets the minimum to "10" and keeps the
        // maximum placeholder.
        minInput.text = context.getString(R.string.minim)
        maxInput.text = context.getString(R.string.maxim)

        value?.let {
            it.forEachIndexed { index, value ->
                when (index) {
                    0 -> {
                        minInput.text = value
                    }

                    1 -> {
                        maxInput.text = value
                    }
                }
            }
        }
    }

    override fun getValue(): ArrayList<String>? {
        // Always returns two items read from the fields, including the placeholder text when
        // nothing was set.
        return ArrayList<String>().apply {
            add(minInput.text.toString())
            add(maxInput.text.toString())
        }
    }

    override fun setLabel(label: String) {
        this.label.text = label
    }

    override fun setError(errorMessage: String?) {
        // A null or empty message hides the error line, and any other message shows it.
        error.visibility = if (errorMessage.isNullOrEmpty()) {
            GONE
        } else {
            VISIBLE
        }
        error.text = errorMessage
    }

    fun setOnInputClickListener(clickListener: OnClickListener) {
        // The same listener is set on both fields, so it must tell them apart by the clicked view
        // it receives.
        minInput.setOnClickListener(clickListener)
        maxInput.setOnClickListener(clickListener)
    }

    override fun setErrorTag(errorTag: ErrorTag?) {
        error.tag = errorTag
    }
}
