/*
 * Wraps an Ad under a string key as an Event payload.
 */
package ro.cylavel.utilities.bus

import ro.cylavel.ads.data.model.Ad

data class AdEvent(
        val key:String,
        val ad: Ad
): Event<Ad>(key, ad)
