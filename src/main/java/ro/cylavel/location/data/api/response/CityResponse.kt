/*
 * Response body for a city list: a success flag, a message and the cities.
 */
package ro.cylavel.location.data.api.response

import ro.cylavel.location.data.models.City

data class CityResponse(val success: Boolean, val message: String, val data: ArrayList<City>)
