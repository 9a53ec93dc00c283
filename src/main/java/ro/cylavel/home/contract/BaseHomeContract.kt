/*
 * Declares the two sides of the home screen. ViewActions lists the requests the screen can send,
 * such as loading categories, the banner and the ad sections, or toggling a favorite. View lists
 * the display callbacks that answer them.
 */
package ro.cylavel.home.contract

import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.data.model.HomeAdsSection
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.categories.data.model.Category
import ro.cylavel.utilities.interfaces.BaseView

class BaseHomeContract {
    interface ViewActions {
        fun initLoad()

        fun loadCategories()

        fun loadBanner()

        fun loadHomeAds()

        fun selectCategory(categoryId: Int)

        fun resetActiveFilters()

        fun toggleFavorite(ad: Ad, updateFavoriteIconListener: AdItemView.UpdateFavoriteIconListener)
    }

    interface View : BaseView {
        fun showCategories(homeCategories: ArrayList<Category>)

        fun showSubcategories(categoryId: Int)

        fun showAuthScreen()

        fun showHomeAds(homeAdsSections: ArrayList<HomeAdsSection>)

        /**
         * Both arguments are nullable, so implementations must cope with a missing banner image or
         * link.
         */
        fun showBanner(bannerUrl: String?, url: String?)

        fun showSpecialBanner(ecranHome: Map<String, Any?>)

        fun updateAd(ad: Ad)
    }
}
