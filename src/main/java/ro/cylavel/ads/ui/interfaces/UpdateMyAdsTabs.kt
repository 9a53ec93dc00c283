/*
 * All four counts arrive in one call, so the tabs can update together.
 */
package ro.cylavel.ads.ui.interfaces

/**
 * Receives the ad counts of the my-ads tabs.
 */
interface UpdateMyAdsTabs {
    fun updateTabs(activeAds: Int, waitingPaymentAds: Int, inactiveAds: Int, pendingAds: Int)
}
