package ro.cylavel.profile.presenter

import ro.cylavel.profile.contract.ProfileContract

class ProfilePresenter : BaseProfilePresenter<ProfileContract.View>(), ProfileContract.ViewActions {

    /**
     * Private, so instances come only through ProfilePresenterFactory.
     */
    private constructor()

    override fun openCourier() = view?.showCourier() ?: Unit

    class ProfilePresenterFactory private constructor() {

        companion object {
            /**
             * Each builder call makes a new factory, and each build call a new presenter; nothing
             * is shared.
             */
            fun builder(): ProfilePresenterFactory = ProfilePresenterFactory()
        }

        fun build(): ProfilePresenter = ProfilePresenter()
    }
}
