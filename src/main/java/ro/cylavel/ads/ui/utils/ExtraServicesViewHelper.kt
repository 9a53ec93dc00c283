/*
 * Turns a list of extra services into row views and appends them to a container in list order,
 * with an optional divider after each row. Each row comes from ExtraServiceViewFactory. Instances
 * come only from build(), because the constructor is private.
 */
package ro.cylavel.ads.ui.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup

import ro.cylavel.ads.data.model.ExtraService
import ro.cylavel.ads.ui.factories.ExtraServiceViewFactory
import ro.cylavel.ads.ui.interfaces.OnExtraServiceClickListener
import ro.cylavel.utilities.factories.DividerViewFactory

class ExtraServicesViewHelper private constructor() {

    fun addExtraServicesViews(context: Context, container: ViewGroup, extraServices: ArrayList<ExtraService>,
                              withDividers: Boolean = true,
                              onExtraServiceClickListener: OnExtraServiceClickListener) {
        for (extraService in extraServices) {
            // A new factory is set up for each item, always with full width, wrap-content height
            // and the same shared click listener.
            val extraServiceViewFactory = ExtraServiceViewFactory.with(context)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setOnExtraServiceClickListener(onExtraServiceClickListener)
            // The factory's result is cast to View, and the cast throws if build returns anything
            // else.
            container.addView(extraServiceViewFactory.build(extraService) as View)
            // A divider follows every row, including the last one, so three services add six
            // children.
            if (withDividers) {
                DividerViewFactory.build().addDivider(context, container)
            }
        }
    }

    companion object {
        fun build(): ExtraServicesViewHelper {
            return ExtraServicesViewHelper()
        }
    }
}
