/*
 * Supplies the whole-country string resource as the default location label, and subclasses may
 * override either overload.
 */
package ro.cylavel.location.data.helper

import ro.cylavel.App
import ro.cylavel.R

abstract class BaseDefaultLocationProvider {

    open fun provideDefaultLocation(): String {
        return App.getAppContext().getString(R.string.all_country)
    }

    open fun provideDefaultLocation(categoryId: Int?): String {
        return App.getAppContext().getString(R.string.all_country)
    }
}
