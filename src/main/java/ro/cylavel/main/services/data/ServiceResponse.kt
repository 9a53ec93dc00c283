/*
 * Serializable reply holding a success flag and a list of ServiceRemote entries, both possibly
 * null.
 */
package ro.cylavel.main.services.data

import kotlinx.serialization.Serializable

@Serializable
data class ServiceResponse(
    val success: Boolean?,
    val data: List<ServiceRemote>?,
)
