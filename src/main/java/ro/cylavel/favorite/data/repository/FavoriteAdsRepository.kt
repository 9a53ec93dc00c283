/*
 * Requests the saved-ads list page by page, starting at page 1, and collects the ad ids into one
 * list. Each page's callback starts the next request, so the pages are read one after another.
 * After the last page, the local ad favourites are replaced with the collected ids and the sync
 * time is recorded. A failed page, or one reporting success=false, ends the run before the local
 * table is touched.
 */
package ro.cylavel.favorite.data.repository

import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.Utils
import ro.cylavel.utilities.api.interfaces.GenericCallback

/**
 * Brings the local favourites in step with the user's saved ads on the server, reading every page
 * of saved-ads.
 */
class FavoriteAdsRepository private constructor() {

    private val favoriteRepository = FavoriteRepository.FavoriteAdRepositoryFactory.builder().build()

    fun syncFavoriteAds(callback: GenericCallback<Boolean>) {
        loadPage(1, ArrayList(), callback)
    }

    private fun loadPage(page: Int, adIds: ArrayList<Int>, callback: GenericCallback<Boolean>) {
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        App.mApiInstance.getFavoriteAds(params, object : GenericCallback<String> {
            override fun success(result: String) {
                try {
                    val json = JSONObject(result)
                    // A missing success key counts as success; an explicit false reports false to
                    // the caller rather than a failure.
                    if (!json.optBoolean("success", true)) {
                        callback.success(false)
                        return
                    }
                    val ads = json.optJSONArray("ads")
                    for (i in 0 until (ads?.length() ?: 0)) {
                        // An id sent as a number or as a numeric string is kept; entries with no
                        // id, or one that is not an integer, are dropped.
                        ads!!.getJSONObject(i).opt("id")?.toString()?.toIntOrNull()?.let { adIds.add(it) }
                    }
                    val total = json.optJSONObject("searchData")?.optInt("total_results", 0) ?: 0
                    val perPage = json.optInt("adsPerPage", 0)
                    // Another page is requested only when this page had ads, the page size is
                    // positive and Utils.canLoadMoreWithPagination allows it; an empty page always
                    // ends the run.
                    if (ads != null && ads.length() > 0 && perPage > 0 && Utils.canLoadMoreWithPagination(page, total, perPage)) {
                        loadPage(page + 1, adIds, callback)
                        return
                    }
                    // Runs once, with the ids from every page, so the table changes in a single
                    // replace rather than page by page.
                    favoriteRepository.replaceFavoriteAds(adIds)
                    UserUtils.setLastSyncFavTs(System.currentTimeMillis())
                    callback.success(true)
                } catch (e: JSONException) {
                    callback.failure(e)
                }
            }

            override fun failure(error: Exception) {
                callback.failure(error)
            }
        })
    }

    class FavoriteAdsRepositoryFactory private constructor() {
        fun build(): FavoriteAdsRepository = FavoriteAdsRepository()

        companion object {
            fun builder(): FavoriteAdsRepositoryFactory = FavoriteAdsRepositoryFactory()
        }
    }
}
