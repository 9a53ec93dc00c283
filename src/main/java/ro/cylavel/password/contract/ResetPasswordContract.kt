/*
 * Pairs the reset-password view, which shows validation codes, success messages and errors, with
 * the one action of resetting by email.
 */
package ro.cylavel.password.contract

import ro.cylavel.utilities.interfaces.BaseView

class ResetPasswordContract {
    interface View : BaseView {
        fun validateEmail(validation: Int)
        fun resetPasswordSuccessful(message: String)
        fun showError(error: String)
        fun showError(error: Int)
    }

    interface ViewActions {
        fun reset(email: String)
    }
}
