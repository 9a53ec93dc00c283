/*
 * Extends the base ads-list view and actions contracts with search: showing it, opening it and
 * updating its query.
 */
package ro.cylavel.ads.contract

class AdsListContract {
    interface View : BaseAdsListContract.BaseAdsListView {
        fun showSearch()
        fun updateSearchQuery(searchQuery: String)
    }

    interface ViewActions : BaseAdsListContract.BaseAdsListViewActions {
        fun openSearch()
    }
}
