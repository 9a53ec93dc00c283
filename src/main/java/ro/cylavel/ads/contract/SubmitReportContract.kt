/*
 * Interfaces between the screen that submits an ad report and its presenter. The presenter
 * receives the reason and the ad id, then checks the email and the extra text with canSubmit. If
 * they are invalid it reports through the invalid... methods; otherwise submit ends in submitDone
 * or in showError.
 */
package ro.cylavel.ads.contract

import ro.cylavel.utilities.interfaces.BaseView

class SubmitReportContract {
    /**
     * The String forms show a server message, the Int forms a string resource.
     */
    interface View : BaseView {
        fun showError(message: String?)
        fun showError(errorId: Int)
        fun submitDone()
        fun invalidAdditionalInfo(errorMessage: String?)
        fun invalidAdditionalInfo(errorTypeId: Int)
        fun invalidEmail(errorMessage: String?)
        fun invalidEmail(errorTypeId: Int)
        fun showMessage(message: String?)
    }

    interface ViewActions {
        fun setReason(reason: Int)
        /**
         * Returns whether the inputs pass the checks; the invalid... callbacks tell the view which
         * field failed.
         */
        fun canSubmit(email: String?, additionalInfo: String?): Boolean
        fun submit(email: String?, additionalInfo: String?)
        fun setAdId(adId: String?)
    }
}
