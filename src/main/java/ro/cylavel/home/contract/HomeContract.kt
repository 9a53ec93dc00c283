/*
 * Adds search to the base home contract, pairing openSearch with showSearch.
 */
package ro.cylavel.home.contract

class HomeContract {
    interface ViewActions : BaseHomeContract.ViewActions {
        fun openSearch()
    }

    interface View : BaseHomeContract.View {
        fun showSearch()
    }
}
