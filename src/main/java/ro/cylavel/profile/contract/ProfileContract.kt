/*
 * Extends the base profile contract with a courier section: showCourier and openCourier.
 */
package ro.cylavel.profile.contract

class ProfileContract {

    interface View : BaseProfileContract.BaseProfileView {
        fun showCourier()
    }

    interface ViewActions : BaseProfileContract.BaseProfileViewActions {
        fun openCourier()
    }
}
