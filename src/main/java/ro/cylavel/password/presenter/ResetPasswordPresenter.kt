/*
 * Runs the reset-password flow for the attached view: it checks the email, sends it to the API,
 * and turns the JSON reply into success or error calls on the view. The isLoading flag blocks a
 * second request until the callback's success or failure clears it, and a failed check clears it
 * at once. One shared instance serves the screen. Results reach the view only while a view is
 * attached, because every view call is null-safe.
 */
package ro.cylavel.password.presenter

import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.password.contract.ResetPasswordContract
import ro.cylavel.utilities.Utils
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.presenters.BasePresenter

class ResetPasswordPresenter private constructor() : BasePresenter<ResetPasswordContract.View>(), ResetPasswordContract.ViewActions {
    private var isLoading = false

    override fun reset(email: String) {
        // Repeated taps while a request is in flight are ignored, so at most one reset call is
        // pending.
        if (isLoading) return
        isLoading = true
        if (validate(email)) {
            val map: HashMap<String, String> = HashMap()
            map["email"] = email

            val callback: GenericCallback<String> = object : GenericCallback<String> {
                override fun success(result: String) {
                    try {
                        val `object` = JSONObject(result)
                        // Any status other than "success", including a missing one, shows the
                        // server's message as an error.
                        if (`object`.optString("status") == "success")
                            view?.resetPasswordSuccessful(`object`.optString("message"))
                        else view?.showError(`object`.optString("message"))
                    } catch (e: JSONException) {
                        // 3: response could not be parsed
                        view?.showError(3)
                    }
                    isLoading = false
                }

                override fun failure(error: Exception) {
                    // 0: request failed
                    view?.showError(0)
                    isLoading = false
                }
            }

            // isLoading stays true from here until one of the callback methods runs.
            App.mApiInstance.resetPassword(map, callback)
        } else isLoading = false
    }

    /**
     * Validate email
     *
     * @param email user's email
     * @return true if the email is valid
     */
    private fun validate(email: String): Boolean {
        // validation codes: 0 = valid, 1 = empty, 2 = invalid format
        if ("" == email) {
            // An empty string reports code 1 and never reaches the format check.
            view?.validateEmail(1)
        } else if (Utils.isEmailValid(email)) {
            view?.validateEmail(0)
            return true
        } else view?.validateEmail(2)

        return false
    }

    companion object {
        /**
         * The fragment attaches and detaches itself on this single instance, so only one view is
         * served at a time.
         */
        val instance = ResetPasswordPresenter()

    }
}
