/*
 * A reusable row that inflates its own layout into itself. It shows an icon on a tinted background
 * next to a title and a subtitle that is bold by default. Callers fill in all of its parts in one
 * setContent call.
 */
package ro.cylavel.statistics.ui.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import ro.cylavel.R

class OverviewStatsItemView : ConstraintLayout {
    /**
     * This init block sits above the property initializers because Kotlin runs them in declaration
     * order. The layout has to be inflated before the findViewById lookups below, or they would
     * find no children.
     */
    init {
        inflate(context, R.layout.layout_overview_stats_item_view, this)
    }

    private val iconContainer = findViewById<FrameLayout>(R.id.icon_container)
    private val icon = findViewById<ImageView>(R.id.icon)
    private val title = findViewById<TextView>(R.id.title)
    private val subtitle = findViewById<TextView>(R.id.subtitle)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Each color and drawable id is resolved against this view's resources with no theme.
     */
    fun setContent(
        title: String,
        subtitle: String,
        @ColorRes titleColorRes: Int,
        @DrawableRes iconDrawableRes: Int,
        @ColorRes iconContainerColorRes: Int,
        boldSubtitle: Boolean = true
    ) {
        this.title.text = title
        this.subtitle.text = subtitle
        if (boldSubtitle)
            this.subtitle.setTypeface(this.subtitle.typeface, Typeface.BOLD)
        else
            this.subtitle.setTypeface(this.subtitle.typeface, Typeface.NORMAL)
        this.title.setTextColor(ResourcesCompat.getColor(resources, titleColorRes, null))
        icon.setImageDrawable(ResourcesCompat.getDrawable(resources, iconDrawableRes, null))
        // mutate gives this background its own drawable state, so tinting one row does not recolor
        // other views that share the same drawable.
        iconContainer.background.mutate().setTint(ResourcesCompat.getColor(resources, iconContainerColorRes, null))
    }
}
