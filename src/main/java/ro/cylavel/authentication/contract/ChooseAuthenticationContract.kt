/*
 * Defines the contract for choosing between email and Facebook sign-in. fromAdd defaults to false,
 * and overriding implementations inherit that default.
 */
package ro.cylavel.authentication.contract

import ro.cylavel.utilities.interfaces.BaseView

class ChooseAuthenticationContract {

    interface View : BaseView {
        fun showEmailAuthentication()
        fun showFacebookAuthentication()
        fun closeAuthentication()
    }

    interface ViewActions {
        fun openEmailAuthentication(fromAdd: Boolean = false)
        fun openFacebookAuthentication(fromAdd: Boolean = false)
        fun close()
    }
}
