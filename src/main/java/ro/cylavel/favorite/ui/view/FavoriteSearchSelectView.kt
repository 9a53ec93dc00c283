/*
 * A FrameLayout that inflates a layout holding an icon, a title and a subtitle, and switches them
 * between a saved and a not-saved look. Each constructor inflates the same layout and looks up the
 * three child views, so the views are set before setSelectState runs. setSelectState picks the
 * title text, subtitle visibility and drawable, then tints the drawable with the star colour.
 */
package ro.cylavel.favorite.ui.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R

class FavoriteSearchSelectView : FrameLayout {

    private val icon: ImageView
    private val title: TextView
    private val subtitle: TextView

    /**
     * All three constructors repeat the same inflate-and-lookup steps, so a change to the layout
     * ids must be made in each of them.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.favorite_search_select_view, this)
        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.favorite_search_select_view, this)
        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.favorite_search_select_view, this)
        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
    }

    /**
     * When selected is true, the title shows the saved text and the subtitle is hidden; when
     * false, the title shows the save prompt and the subtitle is shown.
     */
    fun setSelectState(selected: Boolean) {
        val favoriteIcon: Drawable? =
                if (selected) {
                    title.text =
                        context.getString(R.string.action_saved_search_favorite)
                    subtitle.visibility = View.GONE
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_favorite_selected, null)
                } else {
                    title.text = context.getString(R.string.action_save_search_favorite)
                    subtitle.visibility = View.VISIBLE
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_favorite, null)
                }

        // If the drawable cannot be loaded, the icon keeps whatever image it already had.
        if (favoriteIcon != null) {
            // SRC_IN keeps the drawable's shape and alpha but replaces its colour with color_star.
            favoriteIcon.setColorFilter(
                    ResourcesCompat.getColor(context.resources, R.color.color_star, null),
                    PorterDuff.Mode.SRC_IN
            )
            icon.setImageDrawable(favoriteIcon)
        }
    }
}
