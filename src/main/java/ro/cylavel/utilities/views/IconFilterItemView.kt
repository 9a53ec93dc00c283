/*
 * Inflates a filter-item layout into this LinearLayout, holding an icon and a label. setContent
 * fills both and resets the styling, while setActive switches the background, icon tint and text
 * color together between the selected and unselected looks.
 */
package ro.cylavel.utilities.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R

/**
 * View showing an icon and a title. Once set, the [setActive] method will make the view selected or not.
 */
class IconFilterItemView : LinearLayout {

    // views
    private val container: LinearLayout
    private val icon: ImageView
    private val label: TextView

    /**
     * Runs after the super call of whichever constructor is used, so every constructor gets the
     * inflated children; the layout must provide the container, icon and label ids.
     */
    init {
        inflate(getContext(), R.layout.layout_stats_filter_item_view, this)

        container = findViewById(R.id.container)
        icon = findViewById(R.id.icon)
        label = findViewById(R.id.label)
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun setContent(@DrawableRes iconDrawableRes: Int, labelText: String) {
        icon.setImageDrawable(ResourcesCompat.getDrawable(resources, iconDrawableRes, null))
        label.text = labelText
        // Resets to the unselected look so newly set content never keeps an earlier selection
        // style.
        setActive(false)
    }

    fun setActive(active: Boolean) {
        val color: Int
        val drawableRes: Int

        if (active) {
            color = ResourcesCompat.getColor(resources, R.color.white, null)
            drawableRes = R.drawable.round_primary_background
        } else {
            color = ResourcesCompat.getColor(resources, R.color.grey, null)
            drawableRes = R.drawable.round_white_grey_border_input
        }

        container.background = ResourcesCompat.getDrawable(resources, drawableRes, null)
        // The same color tints the icon and colors the label: white on the primary background when
        // active, grey on the bordered white one otherwise.
        icon.setColorFilter(color)
        label.setTextColor(color)
    }
}
