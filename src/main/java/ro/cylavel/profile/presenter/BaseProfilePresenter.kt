/*
 * Runs the logic shared by profile screens. For a signed-in user it loads the user from the
 * network and fills the header; otherwise it asks the view to show sign-in. It maps menu actions
 * to the matching view calls. Every call goes through the nullable view, so nothing is shown while
 * no view is attached.
 */
package ro.cylavel.profile.presenter

import ro.cylavel.App
import ro.cylavel.profile.contract.BaseProfileContract
import ro.cylavel.profile.data.models.User
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.presenters.BasePresenter

abstract class BaseProfilePresenter<T : BaseProfileContract.BaseProfileView> : BasePresenter<T>(), BaseProfileContract.BaseProfileViewActions {

    override fun setHeaderInfo() {
        if (UserUtils.isAuthenticated()) {
            App.getLoggedInUserFromNetwork(object : GenericCallback<User> {
                override fun success(user: User?) {
                    // A null user leaves the header unchanged and the view is not told.
                    user?.let {
                        val email = user.email
                        val name = user.name
                        val image = user.image
                        val amount = user.amount
                        view?.showUserInfo(name, email, image, amount)
                    }
                }

                // A failure only prints the stack trace, so the view keeps whatever header it
                // already had.
                override fun failure(error: Exception?) = error?.printStackTrace() ?: Unit
            })
        } else {
            view?.showAuth()
        }

        // Don't show personal pack section if it's an agency account
        if (UserUtils.getAgencyId() != null) view?.hideMyPackages()
    }

    override fun openSettings() = view?.showSettings() ?: Unit

    override fun openMyAds() = view?.showMyAds() ?: Unit

    override fun openCredit() = view?.showCredit() ?: Unit

    override fun openHelp() = view?.showHelp() ?: Unit
}
