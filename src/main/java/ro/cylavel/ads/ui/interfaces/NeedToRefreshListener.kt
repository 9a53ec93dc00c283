/*
 * Two callbacks: onChange for any change, and removeAd for a single ad.
 */
package ro.cylavel.ads.ui.interfaces

import ro.cylavel.ads.data.model.Ad

/**
 * Told by an ad details page that the ads behind it changed.
 */
interface NeedToRefreshListener {
    fun onChange()
    fun removeAd(ad: Ad)
}
