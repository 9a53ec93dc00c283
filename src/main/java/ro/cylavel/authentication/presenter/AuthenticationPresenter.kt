/*
 * Drives the email login and sign-up screen. It validates the form and reports a result for each
 * field to the view. It then sends valid input to the shared API instance and turns the JSON reply
 * into success or error calls on the view. One process-wide instance is used, and its isLoading
 * flag drops a new login or sign-up while one is in flight. Tab switches, Facebook login and
 * password reset go straight to the view.
 */
package ro.cylavel.authentication.presenter

import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.authentication.contract.AuthenticationContract
import ro.cylavel.utilities.Utils
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.presenters.BasePresenter

class AuthenticationPresenter private constructor() : BasePresenter<AuthenticationContract.View>(), AuthenticationContract.ViewAction {

    /**
     * Set at the start of login and createAccount and cleared on every exit: failed validation, a
     * parsed reply, a parse error or a transport failure. If any path left it true, every later
     * request would be ignored.
     */
    private var isLoading = false

    companion object {
        /**
         * Created eagerly. getInstance always returns this same object, so the view and the
         * loading flag are shared by all callers.
         */
        private val instance = AuthenticationPresenter()

        fun getInstance(): AuthenticationPresenter {
            return instance
        }
    }

    override fun selectCreateAccountTab() {
        view?.showCreateAccountTab()
    }

    override fun selectLoginTab() {
        view?.showLoginTab()
    }

    override fun loginWithFacebook() {
        view?.showLoginWithFacebook()
    }

    override fun login(email: String, password: String) {
        if (isLoading) {
            return
        }
        isLoading = true

        if (validateLogin(email, password)) {
            val parameters = HashMap<String, String>()
            parameters["email"] = email
            parameters["password"] = password

            val callback = object : GenericCallback<String> {
                override fun success(result: String) {
                    try {
                        val json = JSONObject(result)
                        // Only a status of exactly "success" counts. A missing status gives an
                        // empty string, so the reply falls to the error branch.
                        val actionResult = json.optString("status")
                        if (actionResult == "success") {
                            view?.loginSuccessful(json.getJSONObject("user"))
                        } else {
                            view?.showError(json.optString("message"))
                        }
                    } catch (e: JSONException) {
                        // Unparsable JSON, or a success reply without a "user" object, ends here
                        // with code 1.
                        view?.showError(1)
                    }
                    isLoading = false
                }

                override fun failure(error: Exception) {
                    view?.showError(0)
                    isLoading = false
                }
            }

            App.mApiInstance.loginUser(parameters, callback)
        } else {
            isLoading = false
        }
    }

    // Validation codes: 0 = valid, 1 = empty, 2 = invalid email, 3 = too short
    private fun validateLogin(email: String, password: String): Boolean {
        // All fields are checked every time, so the view gets a code for each field even when the
        // email already failed.
        var isValid = true

        if (email.isEmpty()) {
            isValid = false
            view?.validationLoginEmail(1)
        } else {
            val emailValid = Utils.isEmailValid(email)
            if (emailValid) {
                view?.validationLoginEmail(0)
            } else {
                isValid = false
                view?.validationLoginEmail(2)
            }
        }

        // At login the password only has to be non-empty. Unlike sign-up, no minimum length
        // applies.
        if (password.isEmpty()) {
            isValid = false
            view?.validationLoginPassword(1)
        } else {
            view?.validationLoginPassword(0)
        }

        return isValid
    }

    override fun createAccount(name: String, email: String, password: String) {
        if (isLoading) {
            return
        }
        isLoading = true

        if (validateCreateAccount(name, email, password)) {
            val parameters = HashMap<String, String>()
            parameters["email"] = email
            parameters["name"] = name
            parameters["password"] = password

            val callback = object : GenericCallback<String> {
                override fun success(result: String) {
                    try {
                        val json = JSONObject(result)
                        val actionResult = json.optString("status")
                        if (actionResult == "success") {
                            // The entered email and password are passed back along with the server
                            // message.
                            view?.createAccountSuccessful(json.optString("message"), email, password)
                        } else {
                            // For example, {"status":"error"} with no message gives code 2. When a
                            // message is present, its text is shown instead.
                            val errorStr = json.optString("message", "")
                            if (errorStr.isEmpty()) {
                                view?.showError(2)
                            } else {
                                view?.showError(errorStr)
                            }
                        }
                    } catch (e: JSONException) {
                        // Here a parse error uses code 0, the same code as a transport failure.
                        // Login uses 1 for this case.
                        view?.showError(0)
                    }
                    isLoading = false
                }

                override fun failure(error: Exception) {
                    view?.showError(0)
                    isLoading = false
                }
            }

            App.mApiInstance.createUser(parameters, callback)
        } else {
            isLoading = false
        }
    }

    /**
     * Checks email, then name, then password, reporting a code for each. For example, name "Al"
     * gives 3 (too short). Password "abc12" gives 3, while "abc123" passes.
     */
    private fun validateCreateAccount(name: String, email: String, password: String): Boolean {
        var isValid = true

        if (email.isEmpty()) {
            isValid = false
            view?.validationCreateAccountEmail(1)
        } else {
            val emailValid = Utils.isEmailValid(email)
            if (emailValid) {
                view?.validationCreateAccountEmail(0)
            } else {
                isValid = false
                view?.validationCreateAccountEmail(2)
            }
        }

        if (name.isEmpty()) {
            isValid = false
            view?.validationCreateAccountName(1)
        } else if (name.length < 3) {
            isValid = false
            view?.validationCreateAccountName(3)
        } else {
            view?.validationCreateAccountName(0)
        }

        if (password.isEmpty()) {
            isValid = false
            view?.validationCreateAccountPassword(1)
        } else if (password.length < 6) {
            isValid = false
            view?.validationCreateAccountPassword(3)
        } else {
            view?.validationCreateAccountPassword(0)
        }

        return isValid
    }

    override fun resetPassword(email: String) {
        view?.showResetPassword(email)
    }
}
