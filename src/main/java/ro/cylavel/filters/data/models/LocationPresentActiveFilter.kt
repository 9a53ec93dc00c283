/*
 * Builds the location chip for the active-filter row: always the pin icon, and a label looked up
 * from the city or county id in the map through the city and county repositories.
 */
package ro.cylavel.filters.data.models

import ro.cylavel.R
import ro.cylavel.location.data.repository.CityRepository
import ro.cylavel.location.data.repository.CountyRepository

class LocationPresentActiveFilter private constructor() : PresentActiveFilter() {

    companion object {
        /**
         * Shows the selected city, else the selected county, else the default location text.
         */
        fun build(data: HashMap<String, String>?, defaultLocationValue: String): PresentActiveFilter {
            val activeFilter = LocationPresentActiveFilter()
            activeFilter.setIconResource(R.drawable.ic_menu_pin)

            // A missing, null or non-integer id becomes null, and so does a lookup that finds
            // nothing, so each case falls through to the next source.
            val cityId = data?.get("city_id")?.toIntOrNull()
            val countyId = data?.get("county_id")?.toIntOrNull()
            val label = cityId?.let {
                CityRepository.CityRepositoryFactory.builder().build().getWhereId(it)?.label
            } ?: countyId?.let {
                CountyRepository.CountyRepositoryFactory.builder().build().getWhereId(it)?.title
            }
            activeFilter.setLabel(label ?: defaultLocationValue)
            return activeFilter
        }
    }
}
