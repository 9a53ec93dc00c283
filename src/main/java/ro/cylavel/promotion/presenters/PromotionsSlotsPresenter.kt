/*
 * Loads and shows the agency's promotion slots for one filter at a time, and can stop a slot's
 * promotion. The current filter lives on a single shared instance. Each load captures the filter
 * it asked for and ignores an answer that arrives after the filter has changed. After a successful
 * stop, the list is reloaded for the current filter.
 */
package ro.cylavel.promotion.presenters

import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.promotion.contracts.PromotionsSlotsContract
import ro.cylavel.promotion.data.parsers.PromotionSlotParser
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.presenters.BasePresenter

/**
 * The agency's promotion slots of the selected kind; a slot's promotion can be stopped.
 */
class PromotionsSlotsPresenter : BasePresenter<PromotionsSlotsContract.View>(), PromotionsSlotsContract.ViewActions {

    /**
     * Each filter is a kind of promotion; key is its name in the answers (as in agency-stats).
     */
    enum class PremiumSlotsFilter(val key: String) {
        /**
         * Each key is sent as the "type" request parameter and passed to the parser for that
         * answer.
         */
        PREMIUM("premium-ads"),
        HOMEPAGE("promote-first-page"),
        TOP_LIST("top-listing")
    }

    companion object {
        /**
         * One instance serves every screen, so a reopened screen starts on the filter that was
         * last chosen.
         */
        private val instance = PromotionsSlotsPresenter()

        fun getInstance(): PromotionsSlotsPresenter = instance
    }

    private var filter = PremiumSlotsFilter.PREMIUM

    override fun loadPromotionsSlots() {
        // Suppose PREMIUM is loading and the user switches to HOMEPAGE. The PREMIUM answer then
        // fails the check below and is dropped, and only the HOMEPAGE answer ends the loading
        // state and fills the list.
        val requested = filter
        view?.updateFilter(requested)
        view?.changeLoadingState(true)
        App.mApiInstance.getPromotionsSlots(hashMapOf("type" to requested.key), object : GenericCallback<String> {
            override fun success(result: String) {
                // An answer for a filter left meanwhile is dropped.
                if (requested != filter) return
                view?.changeLoadingState(false)
                view?.showPromotionsSlots(PromotionSlotParser().parsePromotionsSlots(result, requested.key))
            }

            override fun failure(error: Exception) {
                view?.changeLoadingState(false)
                view?.showMessage(App.getAppContext().getString(R.string.error))
            }
        })
    }

    override fun changeFilter(filter: PremiumSlotsFilter) {
        // Choosing the filter that is already active does nothing and sends no request.
        if (this.filter == filter) return
        this.filter = filter
        loadPromotionsSlots()
    }

    override fun removePromotion(promotionId: String, adId: String) {
        App.mApiInstance.agencyRemovePromo(hashMapOf("promotion_id" to promotionId, "ad_id" to adId), object : GenericCallback<String> {
            override fun success(result: String) {
                try {
                    val json = JSONObject(result)
                    // The server's message is shown whatever the status. The list reloads only on
                    // "success", so the stopped slot drops out of it.
                    view?.showMessage(json.optString("message"))
                    if (json.optString("status") == "success") loadPromotionsSlots()
                } catch (e: Exception) {
                    // An answer that is not valid JSON is reported with the generic error text.
                    failure(e)
                }
            }

            override fun failure(error: Exception) {
                view?.showMessage(App.getAppContext().getString(R.string.error))
            }
        })
    }
}
