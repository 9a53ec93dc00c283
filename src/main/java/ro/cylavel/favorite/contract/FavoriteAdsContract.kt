/*
 * Pairs the two sides of the saved ads screen. View lists what the presenter can make the screen
 * show, from loading and empty states to a single ad together with the full saved list.
 * ViewActions lists what the screen asks of the presenter, and most of those requests take a
 * nullable ad.
 */
package ro.cylavel.favorite.contract

import ro.cylavel.ads.data.model.Ad
import ro.cylavel.utilities.interfaces.BaseView

/**
 * Contract between the saved ads list and its presenter.
 */
class FavoriteAdsContract {

    interface View : BaseView {
        fun showLoading()
        fun showEmpty()
        fun showAds(items: ArrayList<Ad>)
        fun showMoreAds(items: ArrayList<Ad>)
        fun showError(errMsg: String)
        fun showAd(item: Ad, favoriteAds: ArrayList<Ad>)
        fun removeSavedAd(item: Ad)
        fun saveAd(item: Ad)
        fun showObservation(item: Ad)
        fun showPhone(item: Ad)
        fun showMessage(message: String)
    }

    interface ViewActions {
        fun loadAds()
        fun loadMoreAds()
        fun openAd(ad: Ad?)
        fun resumeData()
        fun removeSavedAd(ad: Ad?)
        fun saveAd(ad: Ad?)
        fun setFilterCategory(categoryId: String?)
        fun openObservation(ad: Ad?)
        fun openPhone(ad: Ad?)
        fun saveObservation(ad: Ad?, note: String?)
    }
}
