/*
 * Fetches agency statistics on an IO coroutine, parses the JSON reply into an OverviewStatsData
 * and passes it to whatever view is attached when the reply is parsed. One shared instance lives
 * in the companion, so every caller of getInstance uses the same job and view. Each
 * loadAgencyStats call cancels the previous job before launching a new one. Parsing happens inside
 * the callback given to getAgencyStats. Request and parse failures only print a stack trace, and
 * the view is left unchanged.
 */
package ro.cylavel.statistics.presenter

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.statistics.contract.OverviewStatsContract
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.presenters.BasePresenter

/**
 * Presenter for the agency overview statistics
 *
 */
class OverviewStatsPresenter : BasePresenter<OverviewStatsContract.View>(),
        OverviewStatsContract.ViewActions {

    companion object {

        /**
         * Created once, when the companion is initialised, and never replaced, so presenter state
         * outlives any single view.
         */
        private val instance = OverviewStatsPresenter()

        fun getInstance(): OverviewStatsPresenter {
            return instance
        }
    }

    /**
     * Kept so that a repeated load can cancel the earlier launch.
     */
    private var loadStatsJob: Job? = null

    override fun loadAgencyStats() {
        loadStatsJob?.cancel()
        loadStatsJob = CoroutineScope(Dispatchers.IO).launch {
            val callback = object : GenericCallback<String> {
                override fun success(result: String) {
                    try {
                        val jsonObject = JSONObject(result)
                        val topElement = jsonObject.getJSONObject("top")

                        // Each of these five entries must be an object with integer "from" and
                        // "to" fields. parseFromToString turns each one into a localized string.
                        val adsSlots = parseFromToString(topElement.getJSONObject("ads-slots"))
                        val premiumAds = parseFromToString(topElement.getJSONObject("premium-ads"))
                        val promoteOnFP = parseFromToString(topElement.getJSONObject("promote-first-page"))
                        val promoteOnTL = parseFromToString(topElement.getJSONObject("top-listing"))
                        val instantRenewal = parseFromToString(topElement.getJSONObject("instant-renewal"))
                        val percentage = topElement.getString("percentage")

                        val bottomElement = jsonObject.getJSONObject("bottom")

                        val views = bottomElement.getInt("views")
                        val phones = bottomElement.getInt("phones")
                        // The "messages" key feeds the conversations slot. The response has no
                        // separate received-messages count here.
                        val conversations = bottomElement.getInt("messages")
                        val favorites = bottomElement.getInt("favorites")
                        // If no view is attached, the parsed data is dropped. Nothing is cached
                        // for a later view.
                        view?.setContent(OverviewStatsContract.OverviewStatsData(percentage, adsSlots,
                                premiumAds, promoteOnFP, promoteOnTL, instantRenewal, views, phones,
                                conversations, favorites))
                    } catch (exception: Exception) {
                        // A missing key or a value of the wrong type throws a JSONException, which
                        // is caught here. The view then receives nothing.
                        exception.printStackTrace()
                    }
                }

                override fun failure(error: Exception) {
                    error.printStackTrace()
                }
            }
            // Sent with an empty parameter map. The result arrives only through the callback
            // above.
            App.mApiInstance.getAgencyStats(HashMap<String, String>(), callback)
        }
    }

    /**
     * For {"from":3,"to":10}, "3" and "10" are passed as the format arguments of
     * R.string.value_out_of. A missing or non-integer field throws, which the caller's catch
     * handles.
     */
    internal fun parseFromToString(jsonObject: JSONObject): String {
        val from = jsonObject.getInt("from")
        val to = jsonObject.getInt("to")
        return App.getAppContext().getString(R.string.value_out_of, from.toString(), to.toString())
    }
}
