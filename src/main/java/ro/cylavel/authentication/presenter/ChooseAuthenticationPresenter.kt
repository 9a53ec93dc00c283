/*
 * Forwards each sign-in method choice to the view. When fromAdd is true, it first logs one tap
 * event with the tracker. A single eagerly created instance is shared by all callers through
 * getInstance.
 */
package ro.cylavel.authentication.presenter

import ro.cylavel.authentication.contract.ChooseAuthenticationContract
import ro.cylavel.utilities.presenters.BasePresenter
import ro.cylavel.utilities.tracker.Tracker
import ro.cylavel.utilities.tracker.TrackerEvent

class ChooseAuthenticationPresenter private constructor() : BasePresenter<ChooseAuthenticationContract.View>(), ChooseAuthenticationContract.ViewActions {

    companion object {
        private val instance = ChooseAuthenticationPresenter()

        fun getInstance(): ChooseAuthenticationPresenter {
            return instance
        }
    }

    override fun openFacebookAuthentication(fromAdd: Boolean) {
        trackIfFromAdd(fromAdd)
        view?.showFacebookAuthentication()
    }

    override fun openEmailAuthentication(fromAdd: Boolean) {
        trackIfFromAdd(fromAdd)
        view?.showEmailAuthentication()
    }

    override fun close() {
        view?.closeAuthentication()
    }

    /**
     * With fromAdd false nothing is tracked, and close never tracks at all.
     */
    private fun trackIfFromAdd(fromAdd: Boolean) {
        if (fromAdd) {
            Tracker.getTracker().trackEvent(TrackerEvent.TAP_AUTENTIFICARE)
        }
    }
}
