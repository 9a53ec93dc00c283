/*
 * Runs the screen for moving a slot's promotion to another ad. loadAds records the promotion and
 * its current ad, then fetches the candidate ads. selectAd tracks the user's pick and enables
 * saving only when the pick differs from the current ad. savePromoAd sends the move and reports
 * the server's verdict. All three share the promotion id, the current ad id and the selected ad id
 * held on a single shared instance.
 */
package ro.cylavel.promotion.presenters

import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.promotion.contracts.PromotionsSlotsChangeContract
import ro.cylavel.promotion.data.parsers.PromotionSlotParser
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.presenters.BasePresenter

/**
 * Moves a slot's promotion from its ad to another ad of the agency. Saving is offered only once a
 * different ad is chosen.
 */
class PromotionsSlotsChangePresenter : BasePresenter<PromotionsSlotsChangeContract.View>(),
        PromotionsSlotsChangeContract.ViewActions {

    companion object {
        /**
         * One instance serves every screen, so its ids stay from the previous screen until loadAds
         * resets them.
         */
        private val instance = PromotionsSlotsChangePresenter()

        fun getInstance(): PromotionsSlotsChangePresenter = instance
    }

    private var promotionId = ""
    private var currentAdId = ""
    private var selectedAdId = ""

    private fun error() = App.getAppContext().getString(R.string.error)

    /**
     * The selection starts on the current ad, so saving stays disabled until another ad is picked.
     */
    override fun loadAds(promotionId: String, adId: String) {
        this.promotionId = promotionId
        currentAdId = adId
        selectedAdId = adId
        view?.enableSubmit(false)
        App.mApiInstance.getAgencyTransferPromoList(hashMapOf("promotion_id" to promotionId, "ad_id" to adId),
                object : GenericCallback<String> {
                    override fun success(result: String) {
                        view?.showAds(PromotionSlotParser().parseAgentTransferAdsList(result))
                        // The selection is read when the answer arrives, so a pick made while the
                        // list was loading is still shown as checked.
                        view?.showSelectedAd(selectedAdId)
                    }

                    override fun failure(error: Exception) {
                        view?.showErrorMessage(error())
                    }
                })
    }

    override fun selectAd(adId: String) {
        selectedAdId = adId
        view?.showSelectedAd(adId)
        // With current ad "7", picking "9" enables saving, and picking "7" again disables it.
        view?.enableSubmit(adId != currentAdId)
    }

    override fun savePromoAd() {
        // This guard matches the disabled save button: when nothing changed, no request is sent.
        if (selectedAdId == currentAdId) return
        App.mApiInstance.agencyTransferPromo(
                hashMapOf("promotion_id" to promotionId, "ad_id" to currentAdId, "new_ad_id" to selectedAdId),
                object : GenericCallback<String> {
                    override fun success(result: String) {
                        try {
                            val json = JSONObject(result)
                            // Only status "success" counts as saved. Any other status shows the
                            // server's "message", or the generic error text when there is none.
                            if (json.optString("status") == "success") view?.adSavedSuccessfully()
                            else view?.showErrorMessage(json.optString("message", error()))
                        } catch (e: Exception) {
                            // An answer that is not valid JSON falls through to the generic error.
                            failure(e)
                        }
                    }

                    override fun failure(error: Exception) {
                        view?.showErrorMessage(error())
                    }
                })
    }
}
