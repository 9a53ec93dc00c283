/*
 * Response body for a county list: a success flag, a message and the counties.
 */
package ro.cylavel.location.data.api.response

import ro.cylavel.location.data.models.County

data class CountyResponse(val success: Boolean, val message: String, val data: ArrayList<County>)
