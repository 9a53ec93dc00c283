/*
 * Single shared presenter that keeps the current ad id, filter, period and the parsed day and
 * value lists between calls. loadStats resets to the default filter and period, and selectFilter
 * or changePeriod request again only on a real change. Every request first shows the chosen filter
 * and period. Each answer rebuilds both lists and is pushed to the view through updateViews.
 */
package ro.cylavel.statistics.presenter

import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.statistics.contract.AdStatsContract
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.presenters.BasePresenter

/**
 * Statistics of one ad for a filter (ad-views, phone-number-views, received-messages) and a
 * period, from ad-stats: {"stats":[{"date":"...","value":n}, ...]}, one entry per day.
 */
class AdStatsPresenter : BasePresenter<AdStatsContract.View>(), AdStatsContract.ViewActions {

    companion object {
        private val instance = AdStatsPresenter()

        fun getInstance(): AdStatsPresenter = instance
    }

    private var adId = ""
    private var filter = "ad-views"
    private var period = "all"
    private val days = ArrayList<String>()
    private val values = ArrayList<Int>()

    /**
     * Starting a new ad always returns to "ad-views" over "all" and drops the previous ad's data
     * before the request.
     */
    override fun loadStats(adId: String) {
        this.adId = adId
        filter = "ad-views"
        period = "all"
        days.clear()
        values.clear()
        requestStats()
    }

    override fun selectFilter(filter: String) {
        // Choosing the filter already active sends no request.
        if (this.filter == filter) return
        this.filter = filter
        requestStats()
    }

    override fun changePeriod(period: String) {
        if (this.period == period) return
        this.period = period
        requestStats()
    }

    private fun requestStats() {
        // Captures the filter and period of this request so the answer can be compared with the
        // state when it arrives.
        val requested = Pair(filter, period)
        view?.filterSelected(filter)
        view?.periodSelected(period)
        App.mApiInstance.getAdStats(hashMapOf("ad_id" to adId, "filter" to filter, "period" to period),
                object : GenericCallback<String> {
                    override fun success(result: String) {
                        // An answer for a filter or period left meanwhile is dropped.
                        if (requested != Pair(filter, period)) return
                        days.clear()
                        values.clear()
                        try {
                            val stats = JSONObject(result).getJSONArray("stats")
                            for (i in 0 until stats.length()) {
                                val day = stats.getJSONObject(i)
                                days.add(day.getString("date"))
                                values.add(day.getInt("value"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            days.clear()
                            values.clear()
                        }
                        updateViews()
                    }

                    // A failure for the current selection also clears the lists, so stale numbers
                    // from an earlier selection are not left on screen.
                    override fun failure(error: Exception) {
                        error.printStackTrace()
                        if (requested != Pair(filter, period)) return
                        days.clear()
                        values.clear()
                        updateViews()
                    }
                })
    }

    override fun updateViews() {
        // Without an attached view the state is kept and nothing is shown until updateViews runs
        // again.
        val view = view ?: return
        view.filterSelected(filter)
        view.periodSelected(period)
        if (days.isEmpty()) {
            view.noDataAvailable(true)
            return
        }
        view.showDays(ArrayList(days))
        // The view gets copies and a single series wrapped in an outer list. For values 3, 0 and 5
        // it gets [[3, 0, 5]] and a total of 8.
        view.showStats(arrayListOf(ArrayList(values)))
        view.showTotal(values.sum())
        view.noDataAvailable(false)
    }
}
