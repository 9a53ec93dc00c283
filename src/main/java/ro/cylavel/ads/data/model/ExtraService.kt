package ro.cylavel.ads.data.model

import java.io.Serializable

/**
 * A paid extra service offered on an ad (shown as a card that opens its url).
 */
data class ExtraService(val title: String,
                        val url: String,
                        val description: String?,
                        val subDescription: String?,
                        val imageUrl: String?) : Serializable
