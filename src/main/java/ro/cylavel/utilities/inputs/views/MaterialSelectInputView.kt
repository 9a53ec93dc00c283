/*
 * Shows a labelled, read-only value with an error line beneath it, inflating
 * material_select_input_view into this LinearLayout and binding its label, input and error
 * TextViews. Callers use the MaterialStringValueInputView methods: setValue and getValue write and
 * read the input text, while setError toggles the error line.
 */
package ro.cylavel.utilities.inputs.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import ro.cylavel.R
import ro.cylavel.utilities.inputs.data.ErrorTag

/**
 * Material design select input view
 */
open class MaterialSelectInputView : LinearLayout, MaterialStringValueInputView {
    val label: TextView
    val input: TextView
    val error: TextView

    /**
     * Each constructor inflates the same layout and binds all three views, because the non-null
     * vals must be assigned whichever constructor runs.
     */
    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.material_select_input_view, this)
        label = findViewById(R.id.label)
        input = findViewById(R.id.input)
        error = findViewById(R.id.error)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.material_select_input_view, this)
        label = findViewById(R.id.label)
        input = findViewById(R.id.input)
        error = findViewById(R.id.error)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.material_select_input_view, this)
        label = findViewById(R.id.label)
        input = findViewById(R.id.input)
        error = findViewById(R.id.error)
    }

    override fun setLabel(label: String) {
        this.label.text = label
    }

    override fun setValue(value: String?) {
        this.input.text = value
    }

    override fun getValue(): String? {
        return this.input.text?.toString()
    }

    override fun setError(errorMessage: String?) {
        // A null or empty message uses GONE, so the error line takes no space: setError("") hides
        // it, while setError("Required") shows it.
        this.error.visibility = if (errorMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
        this.error.text = errorMessage
    }

    override fun setErrorTag(errorTag: ErrorTag?) {
        this.error.tag = errorTag
    }
}
