/*
 * Shows one InputValue as a line of text from value_text_item_view. The model's selected flag sets
 * bold or normal type, and the view's own selected state sets black or gray text color. The two
 * are independent: setValue reads only value.selected, and setSelected changes only color, so a
 * caller must set both for them to agree.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R
import ro.cylavel.utilities.inputs.data.InputValue

class ValueTextItemView<T : InputValue<*>> : FrameLayout {

    /**
     * Each constructor repeats the same inflate-then-find pair, so this non-null val is assigned
     * whichever constructor the framework calls.
     */
    private val valueText: TextView
    private var selectedValue: T? = null
    private var pos: Int = -1

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.value_text_item_view, this)
        valueText = findViewById(R.id.text)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.value_text_item_view, this)
        valueText = findViewById(R.id.text)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.value_text_item_view, this)
        valueText = findViewById(R.id.text)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            valueText.setTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
        } else {
            valueText.setTextColor(ResourcesCompat.getColor(resources, R.color.grayText, null))
        }
    }

    /**
     * Called on every bind, and it must run again whenever value.selected changes, because the
     * typeface is set only here.
     */
    fun setValue(value: T) {
        this.valueText.text = value.toString()
        this.selectedValue = value
        if (value.selected) {
            this.valueText.setTypeface(null, Typeface.BOLD)
        } else {
            this.valueText.setTypeface(null, Typeface.NORMAL)
        }
    }
}
