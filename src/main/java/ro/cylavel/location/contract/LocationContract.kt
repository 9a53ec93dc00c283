/*
 * Declares the two sides of a view–presenter contract for picking a location. The View receives
 * location lists, search history, a chosen county, history removals and a final selection.
 * ViewActions accepts search text, county and history loading, selection and removal requests, and
 * screen configuration such as excluded cities and labels.
 */
package ro.cylavel.location.contract

import ro.cylavel.location.data.models.County
import ro.cylavel.location.data.models.Location
import ro.cylavel.utilities.interfaces.BaseView

object LocationContract {

    interface View : BaseView {

        fun showLocations(locations: ArrayList<Location>?)
        fun showLocationsHistory(locations: ArrayList<Location>?)
        fun showCountySelected(county: County?)
        fun removeLocationFromHistory(location: Location?)
        fun showSelectLocation(cityId: Int?, countyId: Int?)
    }

    interface ViewActions {

        fun searchLocation(search: String?)
        fun loadCounties()
        /**
         * Returns its answer directly, so the view can query it without waiting for a callback.
         */
        fun isCountySelected() : Boolean
        fun loadLocationsHistory()
        fun selectLocation(location: Location?, originAction: Int? = null)
        fun removeLocationHistory(location: Location)
        fun setExcludedCities(excludedCities: ArrayList<String>)
        fun setOpenScreenOrigin(origin: String)
        fun setWholeLocationLabel(wholeCountryLabel: String, wholeCountyLabel: String)
    }
}
