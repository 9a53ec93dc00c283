/*
 * Contract between the ad statistics screen and its presenter. The view receives the selected
 * filter and period, day labels, data series, the total and a no-data flag. The presenter side
 * loads, filters, changes the period and pushes state.
 */
package ro.cylavel.statistics.contract

import ro.cylavel.utilities.interfaces.BaseView

class AdStatsContract {

    interface View : BaseView {

        fun filterSelected(selectedFilter: String)

        fun periodSelected(period: String)

        fun showDays(days: ArrayList<String>)

        fun showStats(stats: ArrayList<ArrayList<Int>>)

        fun showTotal(total: Int)

        fun noDataAvailable(isNoData: Boolean)
    }

    interface ViewActions {

        fun loadStats(adId: String)

        fun selectFilter(filter: String)

        fun changePeriod(period: String)

        fun updateViews()
    }
}
