/*
 * Presenter that builds the active-filter list for the default location and passes it to whichever
 * view is attached.
 */
package ro.cylavel.filters.presenter

import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.filters.contract.PresentActiveFilterListContract
import ro.cylavel.location.data.helper.DefaultLocationProvider
import ro.cylavel.utilities.presenters.BasePresenter

class PresenterActiveFilterListPresenter : BasePresenter<PresentActiveFilterListContract.View>(),
    PresentActiveFilterListContract.ViewActions {

    override fun loadActiveFilters() {
        val filters = AdsListUtilities.getInstance().buildPresentActiveFilter(DefaultLocationProvider().provideDefaultLocation())
        // With no view attached, the built list is dropped.
        view?.showActiveFilters(filters)
    }

}
