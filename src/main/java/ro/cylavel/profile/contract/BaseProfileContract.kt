/*
 * Contract shared by the profile screens: BaseProfileView lists what a screen draws, such as the
 * user header and its sections, and BaseProfileViewActions lists the requests the screen makes.
 */
package ro.cylavel.profile.contract

import ro.cylavel.utilities.interfaces.BaseView

class BaseProfileContract {

    interface BaseProfileView : BaseView {
        fun showUserInfo(name: String, email: String, profileImage: String?, credit: String)
        fun showAuth()
        fun hideMyPackages()
        fun showSettings()
        fun showMyAds()
        fun showCredit()
        fun showHelp()
    }

    interface BaseProfileViewActions {
        fun setHeaderInfo()
        fun openSettings()
        fun openMyAds()
        fun openCredit()
        fun openHelp()
    }
}
