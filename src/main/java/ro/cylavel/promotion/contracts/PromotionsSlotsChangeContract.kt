/*
 * Contract for choosing which ad fills a promotion slot. ViewActions loads the ads, tracks the
 * selection and saves it. The View shows the ads, the chosen ad, the submit state, errors and the
 * saved result.
 */
package ro.cylavel.promotion.contracts

import ro.cylavel.promotion.data.models.SlotAd
import ro.cylavel.utilities.interfaces.BaseView

class PromotionsSlotsChangeContract {

    interface View : BaseView {

        fun showSelectedAd(adId: String)

        fun showAds(slotAds: ArrayList<SlotAd>)

        fun enableSubmit(enable: Boolean)

        fun showErrorMessage(message: String)

        fun adSavedSuccessfully()

    }

    interface ViewActions {

        fun loadAds(promotionId: String, adId: String)

        fun selectAd(adId: String)

        fun savePromoAd()
    }

}
