/*
 * Defines the contract for the agency statistics screen: the view asks for stats through
 * loadAgencyStats and gets them back as a single OverviewStatsData.
 */
package ro.cylavel.statistics.contract

import ro.cylavel.utilities.interfaces.BaseView

class OverviewStatsContract {

    interface ViewActions {

        fun loadAgencyStats()

    }

    interface View : BaseView {

        fun setContent(data: OverviewStatsData)

    }

    /**
     * The percentage, slot and promotion figures arrive as strings, while the view, phone, message
     * and favourite counts are plain integers.
     */
    data class OverviewStatsData(val percentage: String,
                                 val adsSlots: String,
                                 val premiumPromo: String,
                                 val homePagePromo: String,
                                 val topListPromo: String,
                                 val renewPromo: String,
                                 val views: Int,
                                 val phones: Int,
                                 val messages: Int,
                                 val favourites: Int)

}
