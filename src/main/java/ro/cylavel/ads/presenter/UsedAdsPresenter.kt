/*
 * Holds one UsedAdsNotice in a process-wide singleton and, when asked, hands its details to the
 * attached view.
 */
package ro.cylavel.ads.presenter

import ro.cylavel.ads.contract.UsedAdsContract
import ro.cylavel.ads.data.model.UsedAdsNotice
import ro.cylavel.utilities.presenters.BasePresenter

/**
 * Presenter for used ads
 */
object UsedAdsPresenter : BasePresenter<UsedAdsContract.View>(), UsedAdsContract.ViewActions {

    private var usedAdsNotice: UsedAdsNotice? = null

    /**
     * Set used ads notice
     */
    override fun setUsedAdsNotice(usedAdsNotice: UsedAdsNotice) {
        this.usedAdsNotice = usedAdsNotice
    }

    /**
     * Show content
     */
    override fun showContent() {
        // Nothing is shown if no view is attached, no notice was set, or the notice has no
        // details.
        if (isViewAttached) {
            this.usedAdsNotice?.details?.let { view?.showUsedAdsDetails(it) }
        }
    }

}
