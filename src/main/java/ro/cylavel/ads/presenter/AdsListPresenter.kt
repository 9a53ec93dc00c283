/*
 * Presents the ads list screen. On top of BaseAdsListPresenter, it opens the search view and
 * pushes the "q" entry of the shared active filters to the view as the search text. Instances are
 * made only through AdsListPresenterFactory.builder().build().
 */
package ro.cylavel.ads.presenter

import ro.cylavel.ads.contract.AdsListContract
import ro.cylavel.ads.data.utils.AdsListUtilities

/**
 * Presenter for the ads list
 */
class AdsListPresenter private constructor() : BaseAdsListPresenter<AdsListContract.View>(), AdsListContract.ViewActions {

    /**
     * Open search
     */
    override fun openSearch() {
        view?.showSearch()
    }

    /**
     * Load active filters
     */
    override fun loadActiveFilters() {
        // The search text is set before the base class loads the remaining filters; a missing or
        // null "q" entry shows as an empty query.
        view?.updateSearchQuery(AdsListUtilities.getInstance().activeFilters["q"] as String? ?: "")
        super.loadActiveFilters()
    }

    /**
     * Initialize extra views values
     */
    override fun initExtraViewsValues() {
        view?.updateSearchQuery(AdsListUtilities.getInstance().activeFilters["q"] as String? ?: "")
    }

    /**
     * Ads List Presenter Factory
     */
    class AdsListPresenterFactory private constructor() {

        fun build(): AdsListPresenter {
            return AdsListPresenter()
        }

        companion object {

            fun builder(): AdsListPresenterFactory {
                return AdsListPresenterFactory()
            }

        }

    }

}
