/*
 * Interfaces between the report-reason screen and its presenter: the id of the chosen reason and
 * the ad id go from the presenter to the submit screen.
 */
package ro.cylavel.ads.contract

import ro.cylavel.utilities.interfaces.BaseView

class ChooseReasonContract {
    interface View : BaseView {
        fun showSubmitScreen(reason: Int, adId: String?)
    }

    interface ViewActions {
        fun setAdId(adId: String?)
        fun openSubmitScreen(reason: Int)
    }
}
