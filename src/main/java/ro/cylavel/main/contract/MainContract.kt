/*
 * Declares both sides of the main screen's contract. View holds the display commands the presenter
 * issues, and ViewActions holds the taps and lifecycle calls the view forwards to the presenter.
 */
package ro.cylavel.main.contract

import ro.cylavel.utilities.interfaces.BaseView

class MainContract {

    interface View : BaseView {
        /**
         * tabIndex is the tab the user tried to open while signed out.
         */
        fun showAuth(tabIndex: Int)

        fun showHome()

        fun showAdsList()

        fun showServiceScreen()

        fun showFavorite()

        fun showMessages()

        fun showProfile()

        fun closeApp()

        fun showAddAdActivity()

        /**
         * Each flag decides whether its tab shows a badge.
         */
        fun updateBottomNotificationBadges(showFavoritesBadge: Boolean, showMessagesBadge: Boolean)
    }

    interface ViewActions {

        fun onBackPressed()

        fun setHomeTabTopScreen(screen: Int)

        fun openAddAd()

        fun updateNotificationsCount()

        fun resumeScreen()

        fun homePressed()

        fun favoritesPressed()

        fun messagesPressed()

        fun profilePressed()

        fun selectTab(tabIndex: Int)
    }

}
