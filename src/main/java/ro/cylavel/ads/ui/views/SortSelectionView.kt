/*
 * Shows the active sort as a text label and a grey direction icon, both taken from the string
 * values passed to setSorting.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R

class SortSelectionView : LinearLayout {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // The layout has to be inflated before the child views below are looked up
    init {
        View.inflate(context, R.layout.sort_selection_view, this)
    }

    private val title: TextView = findViewById(R.id.title)
    private val icon: ImageView = findViewById(R.id.icon)

    fun setSorting(sortBy: String, sortOrder: String) {
        // Only the exact values "price" and "listed_at" get their own label; any other value,
        // including an empty string, gets the generic sort label.
        val sortTitle = when (sortBy) {
            "price" -> context.getString(R.string.price)
            "listed_at" -> context.getString(R.string.date)
            else -> context.getString(R.string.sort)
        }

        // Matching is case-sensitive, so "asc" gets the neutral icon rather than the ascending
        // one.
        val sortIcon = when (sortOrder) {
            "ASC" -> ResourcesCompat.getDrawable(resources, R.drawable.ic_sort_asc, null)
            "DESC" -> ResourcesCompat.getDrawable(resources, R.drawable.ic_sort_des, null)
            else -> ResourcesCompat.getDrawable(resources, R.drawable.ic_sort, null)
        }
        // If the drawable cannot be loaded, the previous icon stays in place, but the title is
        // still updated below.
        if (sortIcon != null) {
            // SRC_IN keeps the icon's shape and replaces its colour with grey.
            sortIcon.setColorFilter(ResourcesCompat.getColor(resources, R.color.grey, null), PorterDuff.Mode.SRC_IN)

            icon.setImageDrawable(sortIcon)
        }
        title.text = sortTitle
    }
}
