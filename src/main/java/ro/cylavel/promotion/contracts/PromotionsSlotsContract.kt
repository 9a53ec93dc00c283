/*
 * Pairs the agency's promotion-slots screen with its presenter. The view draws the slot list, the
 * active filter, messages and the loading state. The actions load the list, switch the filter and
 * stop a slot's promotion by its promotion id and ad id.
 */
package ro.cylavel.promotion.contracts

import ro.cylavel.promotion.data.models.PromotionSlot
import ro.cylavel.promotion.presenters.PromotionsSlotsPresenter
import ro.cylavel.utilities.interfaces.BaseView

/**
 * MVP pair for the agency's promotion slots, listed per filter.
 */
class PromotionsSlotsContract {

    interface View : BaseView {

        fun showPromotionsSlots(promotionsSlots: List<PromotionSlot>)

        fun updateFilter(filter: PromotionsSlotsPresenter.PremiumSlotsFilter)

        fun showMessage(message: String)

        fun changeLoadingState(loading: Boolean)
    }

    interface ViewActions {

        fun loadPromotionsSlots()

        fun changeFilter(filter: PromotionsSlotsPresenter.PremiumSlotsFilter)

        fun removePromotion(promotionId: String, adId: String)
    }
}
