/*
 * Defines the contract between an ads list screen and the code driving it. BaseAdsListView lists
 * what the screen can render: lists and paging, errors, location, filters, sorting, favorites,
 * authentication prompts and single ads. BaseAdsListViewActions lists the requests the screen
 * sends back. Only the view side extends BaseView.
 */
package ro.cylavel.ads.contract

import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.utilities.interfaces.BaseView

class BaseAdsListContract {
    interface BaseAdsListView : BaseView {
        fun setRefreshStatus(refreshAds: Boolean)
        fun showAdsList(adsList: ArrayList<Ad>)
        fun updateLoadingAds(loadingAds: Boolean)
        fun showMoreAds(ads: ArrayList<Ad>)
        fun showError(errorTextId: Int)
        fun getCurrentLocation()
        fun showFilters()
        fun showActiveFilters()
        fun showActiveFiltersCount(activeFiltersCount: Int)
        fun showSorting()
        fun updateSortingView(sortName: String, sortType: String)
        fun updateAdsViewType(viewType: Int)

        fun updateAd(ad: Ad)
        /**
         * The message is nullable, so a favorite update may arrive with no text to display.
         */
        fun updateSearchFavorite(saved: Boolean, message: String?)

        fun showSearchFavoriteSelect()
        fun showAuthentication(reason: Int)
        fun showAd(ad: Ad)
    }

    interface BaseAdsListViewActions {
        fun initLoad()
        fun loadMore()
        fun initExtraViewsValues()
        fun loadCurrentLocation()
        fun loadActiveFilters()
        fun openFilters()
        fun openAd(ad: Ad)
        fun showSorting()
        /**
         * Sorting is requested by position, while updateSortingView reports back with names.
         */
        fun sort(selectedIndex: Int)
        fun changeVisualisationType()
        /**
         * The listener is nullable, so callers may pass null when no icon needs updating.
         */
        fun saveAdToFavorite(ad: Ad, listener: AdItemView.UpdateFavoriteIconListener?)
        fun saveSearchToFavorite()
        fun loadSearchFavoriteSelect()
    }
}
