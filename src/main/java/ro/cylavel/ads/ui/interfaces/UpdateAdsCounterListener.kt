/*
 * Callback asking the implementer to update the view count for a position.
 */
package ro.cylavel.ads.ui.interfaces

interface UpdateAdsCounterListener {
    fun updateViewAdsCount(position: Int)
}
