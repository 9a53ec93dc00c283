/*
 * Builds a full-width View whose height is divider_height in pixels and whose background is
 * light_gray, then appends it as the container's last child. Instances come only from build(),
 * since the constructor is private.
 */
package ro.cylavel.utilities.factories

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import ro.cylavel.R

/**
 * Adds a thin horizontal line to a container, between the rows built into it.
 */
class DividerViewFactory private constructor() {

    fun addDivider(context: Context, container: ViewGroup) {
        val divider = View(context)
        divider.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(R.dimen.divider_height)
        )
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray))
        container.addView(divider)
    }

    companion object {
        fun build(): DividerViewFactory = DividerViewFactory()
    }
}
