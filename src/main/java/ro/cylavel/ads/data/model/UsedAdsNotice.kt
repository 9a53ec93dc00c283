/*
 * Serializable notice holding a title, text, details and a showNotice flag.
 */
package ro.cylavel.ads.data.model

import java.io.Serializable

data class UsedAdsNotice(val title: String, val text: String, val details: UsedAdsDetails, val showNotice: Boolean): Serializable
