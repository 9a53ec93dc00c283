/*
 * Home screen presenter that adds search handling on top of the base home presenter.
 */
package ro.cylavel.home.presenter

import ro.cylavel.home.contract.HomeContract

class HomePresenter private constructor() : BaseHomePresenter<HomeContract.View>(), HomeContract.ViewActions {
    override fun openSearch() {
        // When no view is held, the null view skips the call.
        view?.showSearch()
    }

    companion object {
        /**
         * With the private constructor, this eagerly created value makes every caller share one
         * presenter.
         */
        val instance: HomePresenter = HomePresenter()
    }

    fun filter() {

    }
}
