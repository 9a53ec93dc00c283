/*
 * One category cell that inflates its row layout into itself once; setContent fills title, count
 * and a tinted icon and can be called again to show another category.
 */
package ro.cylavel.home.ui.view

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R

/**
 * One cell of the home category grid: the tinted category icon, its title and its ads count.
 */
class HomeCategoryItemView(context: Context) : LinearLayout(context) {

    private val icon: ImageView
    private val title: TextView
    private val count: TextView

    init {
        View.inflate(context, R.layout.home_category_item_view, this)
        orientation = HORIZONTAL
        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title)
        count = findViewById(R.id.count)
    }

    fun setContent(title: String, count: String, iconRes: Int, colorRes: Int) {
        this.title.text = title
        this.count.text = count
        // A category without an icon of its own (id 0) shows the generic one.
        val drawable = ResourcesCompat.getDrawable(
            resources, if (iconRes != 0) iconRes else R.drawable.ic_cube_outline_primary_36dp, null
        )?.mutate()
        // mutate gives this copy its own state, so tinting it does not recolour the same icon
        // elsewhere; SRC_IN paints the icon's shape in the single colour from colorRes.
        drawable?.setColorFilter(ResourcesCompat.getColor(resources, colorRes, null), PorterDuff.Mode.SRC_IN)
        icon.setImageDrawable(drawable)
    }
}
