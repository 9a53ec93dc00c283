/*
 * Shows a category's label and icon and switches background and label color between a checked and
 * an unchecked look.
 */
package ro.cylavel.categories.ui.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R

/**
 * One suggested category: its icon over its label, drawn as checked or not.
 */
class SuggestedCategoryView(context: Context) : LinearLayout(context) {

    private val icon: ImageView
    private val label: TextView

    init {
        View.inflate(context, R.layout.suggested_category_view, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        icon = findViewById(R.id.icon)
        label = findViewById(R.id.label)
    }

    fun setContent(label: String, drawableRes: Int) {
        this.label.text = label
        // Resource id 0 means no icon: the image view keeps whatever it already shows.
        if (drawableRes != 0) {
            icon.setImageResource(drawableRes)
        }
    }

    /**
     * Only background and text color change; the icon is left as it is.
     */
    fun setCheck(checked: Boolean) {
        setBackgroundResource(if (checked) R.drawable.rounded_background_primary else R.drawable.rounded_background_white_border_gray)
        // Checked pairs the primary background with white text; unchecked pairs the white
        // gray-bordered one with black text.
        label.setTextColor(ResourcesCompat.getColor(resources, if (checked) R.color.white else R.color.black, null))
    }
}
