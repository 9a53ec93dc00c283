/*
 * Defines how the email login and sign-up screen talks to its presenter. ViewAction carries user
 * actions in. View receives tab switches, loading state, results and per-field validation codes
 * back.
 */
package ro.cylavel.authentication.contract

import org.json.JSONObject
import ro.cylavel.utilities.interfaces.BaseView

class AuthenticationContract {

    interface View : BaseView {
        fun showCreateAccountTab()
        fun showLoginTab()
        fun showLoginWithFacebook()
        /**
         * The Int overload takes a numeric error code chosen by the presenter. The String overload
         * shows a server message as it is.
         */
        fun showError(error: Int)
        fun showError(error: String)
        fun showResetPassword(email: String)

        fun loading(loadingStatus: Boolean)
        fun loginSuccessful(userJson: JSONObject)
        fun createAccountSuccessful(message: String, email: String, password: String)

        /**
         * Each validation call takes a code where 0 means valid and a non-zero value names the
         * failure.
         */
        fun validationLoginPassword(validation: Int)
        fun validationLoginEmail(validation: Int)

        fun validationCreateAccountName(validation: Int)
        fun validationCreateAccountEmail(validation: Int)
        fun validationCreateAccountPassword(validation: Int)
    }

    interface ViewAction {
        fun selectLoginTab()
        fun selectCreateAccountTab()
        fun loginWithFacebook()
        fun login(email: String, password: String)
        fun createAccount(name: String, email: String, password: String)
        fun resetPassword(email: String)
    }
}
