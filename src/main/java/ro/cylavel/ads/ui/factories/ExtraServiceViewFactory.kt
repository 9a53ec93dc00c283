/*
 * Builder for ExtraServiceView cards. with(context) starts a builder, and the setters change
 * width, height and listener while returning the same factory so calls chain. build makes a new
 * view on every call, using the current settings.
 */
package ro.cylavel.ads.ui.factories

import android.content.Context
import android.view.ViewGroup
import ro.cylavel.ads.data.model.ExtraService
import ro.cylavel.ads.ui.interfaces.OnExtraServiceClickListener
import ro.cylavel.ads.ui.views.ExtraServiceView

/**
 * Builds the card of an extra service, sized as set, opening its url through the listener.
 */
class ExtraServiceViewFactory private constructor(private val context: Context) {

    /**
     * By default the card fills its parent's width and wraps its height.
     */
    private var width = ViewGroup.LayoutParams.MATCH_PARENT
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT
    private var listener: OnExtraServiceClickListener? = null

    fun setHeight(height: Int) = apply { this.height = height }

    fun setWidth(width: Int) = apply { this.width = width }

    fun setOnExtraServiceClickListener(listener: OnExtraServiceClickListener) = apply { this.listener = listener }

    fun build(extraService: ExtraService): ExtraServiceView {
        val view = ExtraServiceView(context)
        view.layoutParams = ViewGroup.LayoutParams(width, height)
        view.setContent(extraService)
        // The listener receives the service's url. If no listener was set, a tap does nothing.
        view.setOnClickListener { listener?.onClick(extraService.url) }
        return view
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = ExtraServiceViewFactory(context)
    }
}
