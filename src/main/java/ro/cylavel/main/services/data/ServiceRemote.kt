/*
 * Serializable model of one service entry, where every field may be null and the image is read
 * from the img_v1 key.
 */
package ro.cylavel.main.services.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServiceRemote(
    val name: String?,
    val title: String?,
    val description: String?,
    val url: String?,
    @SerialName("img_v1")
    val image: String?,
) {
    /**
     * Fixed string values for name, kept as constants.
     */
    companion object {
        const val DEFAULT_SERVICE_NAME = "0"
        const val LABEL_SERVICE_NAME = "-1"
    }
}
