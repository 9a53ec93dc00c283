/*
 * Extends the shared profile presenter with a courier action. Callers get instances through
 * builder().build() on the nested factory.
 */
package ro.cylavel.profile.presenter

import ro.cylavel.profile.contract.ProfileContract

/**
 * The constructor is private, so instances come only through ProfilePresenterFactory.
 */
class ProfilePresenter private constructor() : BaseProfilePresenter<ProfileContract.View>(), ProfileContract.ViewActions {

    override fun openCourier() = view?.showCourier() ?: Unit

    class ProfilePresenterFactory private constructor() {

        companion object {
            fun builder(): ProfilePresenterFactory = ProfilePresenterFactory()
        }

        /**
         * Each build returns a new presenter, so two builds share no state.
         */
        fun build(): ProfilePresenter = ProfilePresenter()
    }
}
