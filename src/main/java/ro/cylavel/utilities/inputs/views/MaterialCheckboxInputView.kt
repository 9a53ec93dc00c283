/*
 * Boolean input shown as a SwitchCompat inside a FrameLayout, using the switch's own text as the
 * label. The error methods are empty, so this view never displays validation errors.
 */
package ro.cylavel.utilities.inputs.views

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import ro.cylavel.R
import ro.cylavel.utilities.inputs.data.ErrorTag

class MaterialCheckboxInputView : FrameLayout, MaterialCheckboxValueInputView {
    private val input: SwitchCompat

    constructor(context: Context) : super(context) {
        inflate(this.context, R.layout.material_checkbox_input_view, this)

        input = findViewById(R.id.input)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(this.context, R.layout.material_checkbox_input_view, this)

        input = findViewById(R.id.input)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(this.context, R.layout.material_checkbox_input_view, this)

        input = findViewById(R.id.input)
    }

    override fun setValue(value: Boolean?) {
        // A null value counts as false and leaves the switch unchecked.
        input.isChecked = (value == true)
    }

    override fun getValue(): Boolean? {
        // Never returns null, because the switch state is always true or false.
        return input.isChecked
    }

    override fun setLabel(label: String) {
        // The label is set on the switch itself, since the layout binds no separate label view.
        input.text = label
    }

    fun setOnCheckChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        // The listener fires for user toggles and also for setValue calls that change the state,
        // because both set isChecked.
        input.setOnCheckedChangeListener(listener)
    }

    override fun setError(errorMessage: String?) {
    }

    override fun setErrorTag(errorTag: ErrorTag?) {
    }
}
