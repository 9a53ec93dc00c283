/*
 * Carries the ads-list logic that the concrete list screens share. initLoad resets the paging
 * state, shows the filter count and sort, and asks for the first page with the current params.
 * loadMore asks for the next page and appends it. Both build their request in getListParams from
 * the filters, lastId, view type and sort kept in AdsListUtilities. The loading flag lets only one
 * page request run at a time. listGeneration drops pages that arrive after a reload has begun. The
 * favourite methods first send an unauthenticated user to login, with a request code so the action
 * can be tried again.
 */
package ro.cylavel.ads.presenter

import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.ads.contract.BaseAdsListContract
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.favorite.data.repository.FavoriteAdToggle
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.parsers.ParseJson
import ro.cylavel.utilities.presenters.BasePresenter

/**
 * Loads the ads list (search/list) with the filters, sort and view type kept in AdsListUtilities,
 * pages it by lastId and saves ads and the current search to the user's favourites.
 */
abstract class BaseAdsListPresenter<T : BaseAdsListContract.BaseAdsListView?> : BasePresenter<T>(),
    BaseAdsListContract.BaseAdsListViewActions {

    /**
     * True while a page request is in flight; loadMore returns without doing anything while it is
     * set.
     */
    private var loading = false
    /**
     * Incremented by each initLoad; a loadMore callback checks it so that a page from an earlier
     * list is not appended to the new one.
     */
    private var listGeneration = 0

    override fun initLoad() {
        val utilities = AdsListUtilities.getInstance()
        // The paging state is reset before getListParams runs, so the first request uses the reset
        // lastId rather than the last page's id.
        utilities.clearAllList()
        utilities.clearList()
        utilities.resetLastId()
        utilities.resetTotalAdsFound()
        listGeneration++
        loading = true
        view?.updateLoadingAds(true)
        loadActiveFilters()
        initExtraViewsValues()
        // The initLoad callbacks do not check listGeneration; a later initLoad's response simply
        // replaces the list again.
        App.mApiInstance.getList(getListParams(), object : GenericCallback<String> {
            override fun success(result: String) {
                loading = false
                val ads = utilities.parseJsonItems(result)
                utilities.setListItems(ads)
                // The list is marked fresh only after a successful load, so a failed load keeps a
                // pending refresh.
                utilities.setHasToRefreshList(false)
                view?.showActiveFilters()
                // Runs after the parsed ads are stored, so the save-search row reflects the
                // filters that were just applied.
                loadSearchFavoriteSelect()
                view?.showAdsList(ads)
                view?.updateLoadingAds(false)
                view?.setRefreshStatus(false)
            }

            override fun failure(error: Exception) {
                loading = false
                view?.updateLoadingAds(false)
                view?.setRefreshStatus(false)
                view?.showError(R.string.error)
            }
        })
    }

    override fun loadMore() {
        val utilities = AdsListUtilities.getInstance()
        if (loading || !utilities.canLoadMore()) {
            return
        }
        loading = true
        // Captures the generation this request belongs to. For example, with generation 3 a user
        // who sorts raises it to 4, and the page for generation 3 is then ignored.
        val generation = listGeneration
        App.mApiInstance.getList(getListParams(), object : GenericCallback<String> {
            override fun success(result: String) {
                // Returns early without clearing loading, because the newer initLoad owns that
                // flag now.
                if (generation != listGeneration) return
                loading = false
                val ads = utilities.parseJsonItems(result)
                utilities.addListItems(ads)
                view?.showMoreAds(ads)
            }

            override fun failure(error: Exception) {
                if (generation != listGeneration) return
                loading = false
                view?.showError(R.string.error)
            }
        })
    }

    /**
     * The active filters plus the paging id, the view type and the sort.
     */
    private fun getListParams(): HashMap<String, String> {
        val utilities = AdsListUtilities.getInstance()
        // Copies the filter map, so adding the paging and sort keys does not change the stored
        // filters.
        val params = HashMap(utilities.allActiveFilters)
        params["lastId"] = utilities.lastId.toString()
        params["viewType"] = utilities.adsListViewType.toString()
        // An empty sortBy sends no sort keys at all, not empty ones.
        if (utilities.sortBy.isNotEmpty()) {
            params["sortBy"] = utilities.sortBy
            params["sortOrder"] = utilities.sortOrder
        }
        return params
    }

    override fun initExtraViewsValues() {
    }

    override fun loadCurrentLocation() {
        view?.getCurrentLocation()
    }

    /**
     * Shows how many filters are set (the search text not counted) and the current sort.
     */
    override fun loadActiveFilters() {
        val utilities = AdsListUtilities.getInstance()
        // The search text "q" is not counted: with the filters q, category_id and price the badge
        // shows 2.
        view?.showActiveFiltersCount(utilities.allActiveFilters.keys.count { it != "q" })
        view?.updateSortingView(utilities.sortBy, utilities.sortOrder)
    }

    override fun openFilters() {
        view?.showFilters()
    }

    override fun openAd(ad: Ad) {
        view?.showAd(ad)
    }

    override fun showSorting() {
        view?.showSorting()
    }

    override fun sort(selectedIndex: Int) {
        AdsListUtilities.getInstance().setSort(selectedIndex)
        initLoad()
    }

    /**
     * Cycles list -> grid -> gallery -> list.
     */
    override fun changeVisualisationType() {
        val utilities = AdsListUtilities.getInstance()
        // Any unknown type falls back to the list type.
        val viewType = when (utilities.listType) {
            AdsListUtilities.LIST_VIEW_TYPE -> AdsListUtilities.GRID_VIEW_TYPE
            AdsListUtilities.GRID_VIEW_TYPE -> AdsListUtilities.GALLERY_VIEW_TYPE
            else -> AdsListUtilities.LIST_VIEW_TYPE
        }
        utilities.setAdsListViewType(viewType)
        view?.updateAdsViewType(viewType)
    }

    /**
     * Adds the ad to (or removes it from) the user's saved ads and the local favourites.
     */
    override fun saveAdToFavorite(ad: Ad, listener: AdItemView.UpdateFavoriteIconListener?) {
        if (!UserUtils.isAuthenticated()) {
            // The request code lets the screen repeat the action after a successful login.
            view?.showAuthentication(AUTH_FOR_FAVORITE_AD)
            return
        }
        // The first lambda receives the new saved state, which updates the icon and redraws the ad
        // row; the second handles any failure.
        FavoriteAdToggle.toggle(ad, { saved ->
            listener?.updateFavoriteIconListener(saved)
            view?.updateAd(ad)
        }, { view?.showError(R.string.error) })
    }

    /**
     * Saves the current search (saved-searches/add); the list row shows the result.
     */
    override fun saveSearchToFavorite() {
        if (!UserUtils.isAuthenticated()) {
            view?.showAuthentication(AUTH_FOR_FAVORITE_SEARCH)
            return
        }
        App.mApiInstance.addFavoriteSearch(AdsListUtilities.getInstance().createSearchParamsForAdd(), object : GenericCallback<String> {
            override fun success(result: String) {
                // ParseJson decides success; the JSON parsed here only supplies the id and the
                // message.
                val saved = ParseJson.saveSearchDone(result)
                var message: String? = null
                try {
                    val json = JSONObject(result)
                    if (saved) {
                        // A missing searchId gives -1, which later counts as "not from a saved
                        // search".
                        App.mSavedSearchId = json.optInt("searchId", -1)
                    }
                    // An empty or missing message becomes null, so the view shows no text.
                    message = json.optString("message").ifEmpty { null }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                view?.updateSearchFavorite(saved, message)
            }

            override fun failure(error: Exception) {
                view?.showError(R.string.error)
            }
        })
    }

    /**
     * The save-search row is offered when a search or filter is set; it starts selected when the
     * list comes from a saved search.
     */
    override fun loadSearchFavoriteSelect() {
        // Nothing is shown when there are no search params, which leaves the row hidden.
        if (AdsListUtilities.getInstance().createSearchParamsForAdd().isNotEmpty()) {
            view?.showSearchFavoriteSelect()
            view?.updateSearchFavorite(App.mSavedSearchId != -1, null)
        }
    }

    companion object {
        /** Request code of the login asked for saving the search (retried on RESULT_OK). */
        const val AUTH_FOR_FAVORITE_SEARCH = 34
        const val AUTH_FOR_FAVORITE_AD = 35
    }
}
