/*
 * Row view for one active filter that shows its label and, when the filter's icon resource
 * resolves, its icon. Each constructor inflates the layout into this frame. Each constructor also
 * looks up the icon and label views once, and setContent reuses them on every call. Because
 * setContent sets visibility on every path, a reused row never keeps a stale icon state.
 */
package ro.cylavel.filters.ui.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import ro.cylavel.R
import ro.cylavel.filters.data.models.PresentActiveFilter

class PresentActiveFilterItemView : FrameLayout {

    private val icon: ImageView
    private val label: TextView

    constructor(
        context: Context
    ) : super(context) {
        inflate(context, R.layout.present_active_filter_item_view, this)
        icon = findViewById(R.id.icon)
        label = findViewById(R.id.label)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        inflate(context, R.layout.present_active_filter_item_view, this)
        icon = findViewById(R.id.icon)
        label = findViewById(R.id.label)

    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.present_active_filter_item_view, this)
        icon = findViewById(R.id.icon)
        label = findViewById(R.id.label)

    }

    fun setContent(presentActiveFilter: PresentActiveFilter) {
        label.text = presentActiveFilter.label
        // The icon stays visible only when the resource resolves to a non-null drawable. Every
        // other path falls through to hiding it.
        if (presentActiveFilter.hasIcon()) {
            icon.visibility = VISIBLE
            try {
                val drawable = ResourcesCompat.getDrawable(
                    resources,
                    presentActiveFilter.iconResource,
                    null
                )
                if (drawable != null) {
                    icon.setImageDrawable(drawable)
                    // Returning here skips the GONE below.
                    return
                }
            } catch (e: Resources.NotFoundException) {
                // A missing resource is logged rather than rethrown, and the icon is then hidden.
                e.printStackTrace()
            }

        }
        icon.visibility = View.GONE
    }
}
