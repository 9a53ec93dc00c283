/*
 * Pairs a view that renders UsedAdsDetails with actions that receive a UsedAdsNotice and show
 * content. ViewActions extends no base interface.
 */
package ro.cylavel.ads.contract

import ro.cylavel.ads.data.model.UsedAdsDetails
import ro.cylavel.ads.data.model.UsedAdsNotice
import ro.cylavel.utilities.interfaces.BaseView

class UsedAdsContract {
    interface View : BaseView {
        fun showUsedAdsDetails(usedAdsDetails: UsedAdsDetails)
    }

    interface ViewActions {
        fun setUsedAdsNotice(usedAdsNotice: UsedAdsNotice)
        fun showContent()
    }
}
