/*
 * Shows which ad list layout is active (list, grid or gallery) as a grey icon next to a matching
 * label. setViewType turns an AdsListUtilities constant into a drawable and a string, then sets
 * both.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R
import ro.cylavel.ads.data.utils.AdsListUtilities

class ViewTypeSelectionView : LinearLayout {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // The layout has to be inflated before the child views below are looked up
    init {
        View.inflate(context, R.layout.view_type_selection_view, this)
    }

    /**
     * These are public, unlike the same views in SortSelectionView, so callers can reach the icon
     * and title directly.
     */
    val icon: ImageView = findViewById(R.id.icon)
    val title: TextView = findViewById(R.id.title)

    fun setViewType(viewType: Int) {
        // Declared without values; every branch of the when below assigns both, so they can stay
        // read-only.
        val viewTypeIcon: Drawable?
        val viewTypeTitle: String

        when (viewType) {
            AdsListUtilities.LIST_VIEW_TYPE -> {
                viewTypeIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_view_type_list, null)
                viewTypeTitle = context.getString(R.string.list)
            }
            AdsListUtilities.GRID_VIEW_TYPE -> {
                viewTypeIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_view_type_grid, null)
                viewTypeTitle = context.getString(R.string.grid)
            }
            AdsListUtilities.GALLERY_VIEW_TYPE -> {
                viewTypeIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_view_type_gallery, null)
                viewTypeTitle = context.getString(R.string.gallery)
            }
            else -> {
                viewTypeIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_view_type_list, null)
                viewTypeTitle = context.getString(R.string.list)
            }
        }
        // A null drawable leaves the current icon in place, and the title below is set either way.
        if (viewTypeIcon != null) {
            // SRC_IN keeps the drawable's shape and replaces its colour with grey.
            viewTypeIcon.setColorFilter(
                ResourcesCompat.getColor(resources, R.color.grey, null),
                PorterDuff.Mode.SRC_IN
            )

            viewTypeIcon.mutate()
            icon.setImageDrawable(viewTypeIcon)
        }

        title.text = viewTypeTitle
    }
}
