/*
 * A list row that shows a text label beside a check icon. Each constructor inflates the same
 * layout and binds both child views. setContent then updates the text and swaps the icon between
 * the selected and unselected drawables.
 */
package ro.cylavel.utilities.inputs.inputsbottomsheet

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import ro.cylavel.R

class SelectTextItemView: LinearLayout {
    /**
     * Assigned in every constructor, since there is no primary constructor to do it once.
     */
    private val checkIcon: ImageView
    private val label: TextView

    constructor(context: Context?): super(context) {
        inflate(context, R.layout.select_text_item_view, this)
        checkIcon = findViewById(R.id.check_icon)
        label = findViewById(R.id.label)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.select_text_item_view, this)
        checkIcon = findViewById(R.id.check_icon)
        label = findViewById(R.id.label)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.select_text_item_view, this)
        checkIcon = findViewById(R.id.check_icon)
        label = findViewById(R.id.label)
    }

    /**
     * Loads the drawable on each call, with no theme; true shows ic_check_selected and false shows
     * ic_check_unselected.
     */
    fun setContent(label: String, isCheck: Boolean) {
        this.label.text = label
        checkIcon.setImageDrawable(if (isCheck) {
            ResourcesCompat.getDrawable(this.resources, R.drawable.ic_check_selected, null)
        } else {
            ResourcesCompat.getDrawable(this.resources, R.drawable.ic_check_unselected, null)
        })
    }
}
