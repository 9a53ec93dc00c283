/*
 * Builds display names for picked locations from city, county and country text.
 */
package ro.cylavel.location.data.helper

import ro.cylavel.location.data.models.County

/**
 * Joins the non-empty parts of a location name with ", ", for example ("Cluj-Napoca", "CJ", "")
 * gives "Cluj-Napoca, CJ" and ("", "Cluj", "") gives "Cluj".
 */
object LocationNameBuilder {

    /**
     * Null and empty parts are both dropped, so when all three are empty the result is an empty
     * string.
     */
    fun buildLocationName(city: String?, county: String?, country: String): String =
        listOf(city, county, country).filter { !it.isNullOrEmpty() }.joinToString(", ")

    fun buildLocationName(city: String?, county: County?, country: String): String =
        buildLocationName(city, county?.title, country)
}
