/*
 * Renders one option of a multi-select as a chip whose look follows the option's selection state,
 * inflating multi_select_item_view and binding its label and wrapper. The view keeps no reference
 * to the Value, so setValue must be called again whenever that Value's selection changes.
 */
package ro.cylavel.utilities.inputs.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import ro.cylavel.R
import ro.cylavel.fields.data.models.Value

/**
 * Multi select item view
 */
class MultiSelectItemView : FrameLayout {
    private val label: TextView
    private val wrapper: FrameLayout

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.multi_select_item_view, this)
        label = findViewById(R.id.label)
        wrapper = findViewById(R.id.wrapper)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.multi_select_item_view, this)
        label = findViewById(R.id.label)
        wrapper = findViewById(R.id.wrapper)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.multi_select_item_view, this)
        label = findViewById(R.id.label)
        wrapper = findViewById(R.id.wrapper)
    }

    /**
     * Sets input item value label
     * @param value
     */
    fun setValue(value: Value) {
        label.text = value.label

        // A selected item gets white text on the primary curved background. Any other case gets
        // grey text on a white bordered background. Both colours are set every time, so rebinding
        // a reused view always resets them.
        when (value.isSelected()) {
            true -> {
                label.setTextColor(ResourcesCompat.getColor(this.resources, R.color.white, null))
                wrapper.setBackgroundResource(R.drawable.curved_primary_button)
            }

            else -> {
                label.setTextColor(ResourcesCompat.getColor(this.resources, R.color.grayText, null))
                wrapper.setBackgroundResource(R.drawable.curved_white_grey_border_input)
            }
        }
    }
}
