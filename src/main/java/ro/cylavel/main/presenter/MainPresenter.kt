/*
 * Drives the main screen's bottom navigation and remembers the active tab and which of three
 * screens the home tab shows. View taps and bus events both go through the tab setters, which
 * update activeTab and ask the view to show the matching screen. Favorites, messages and profile
 * go through checkAuth first, so a signed-out user is sent to authentication and the active tab
 * stays the same. The single shared instance keeps its state across attachments and receives bus
 * events only while attached.
 */
package ro.cylavel.main.presenter

import com.squareup.otto.Subscribe
import ro.cylavel.main.contract.MainContract
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.Event
import ro.cylavel.utilities.bus.IntEvent
import ro.cylavel.utilities.bus.KeyEvent
import ro.cylavel.utilities.notifications.NotificationsUtils
import ro.cylavel.utilities.presenters.BasePresenter
import ro.cylavel.utilities.tracker.Tracker
import ro.cylavel.utilities.tracker.TrackerEvent

class MainPresenter private constructor() : BasePresenter<MainContract.View>(),
    MainContract.ViewActions {

    /**
     * Changes only after a tab switch succeeds, so resumeScreen can restore the last tab that was
     * actually shown.
     */
    private var activeTab = HOME_TAB
    /**
     * Kept while other tabs are shown, so returning to home reopens the same screen.
     */
    private var activeHomeScreen = HOME_SCREEN

    companion object {
        const val HOME_TAB = 0
        const val FAVORITES_TAB = 1
        const val MESSAGES_TAB = 2
        const val PROFILE_TAB = 3

        const val HOME_SCREEN = 0
        const val ADS_LIST_SCREEN = 1
        const val SERVICE_SCREEN = 2

        const val TAG = "main_presenter"

        /**
         * One shared instance, so tab state outlives a recreated view that attaches again.
         */
        val instance: MainPresenter = MainPresenter()
    }

    @Subscribe
    fun onEvent(event: Event<*>) {
        // Otto delivers by parameter type, so every Event reaches this method and the subtype is
        // sorted out below.
        when (event) {
            is IntEvent -> {
                if (event.key == "change_home_screen") {
                    val page: Int = event.value
                    // Values other than the three screen constants are ignored: 5 changes nothing.
                    // A valid value also switches to the home tab.
                    if (page == HOME_SCREEN || page == ADS_LIST_SCREEN || page == SERVICE_SCREEN) {
                        activeHomeScreen = page
                        setHomeTab()
                    }
                }
            }
            is KeyEvent -> {
                // Unknown keys are ignored, and the keys must match the senders' strings exactly
                // as written.
                when (event.key) {
                    "change_profile_tab" -> {
                        setProfileTab()
                    }
                    "update_notifications_badges" -> {
                        updateNotificationsCount()
                    }
                    "change_favorites_tag" -> {
                        setFavoritesTab()
                    }
                    "change_messages_tab" -> {
                        setMessagesTab()
                    }
                }
            }
        }
    }

    /**
     *
     * After returning to MainScreenActivity keep the previous TAB
     *
     */
    override fun resumeScreen() {
        // activeTab only ever holds the four tab constants, because only the setters and the
        // initial value assign it.
        when (activeTab) {
            HOME_TAB -> {
                setHomeTab()
            }
            FAVORITES_TAB -> {
                setFavoritesTab()
            }
            MESSAGES_TAB -> {
                setMessagesTab()
            }
            PROFILE_TAB -> {
                setProfileTab()
            }
        }
    }

    /**
     *
     * Tracking event added,
     * Go to add Ad activity
     *
     */
    override fun openAddAd() {
        // The event is tracked even when no view is attached.
        Tracker.getTracker().trackEvent(TrackerEvent.TAP_ADAUGA_ANUNT)
        view?.showAddAdActivity()
    }

    /**
     *
     * Go to current home page screen
     *
     */
    fun setHomeTab() {
        // Set even when no view is attached, so a later resumeScreen shows home.
        activeTab = HOME_TAB
        when (activeHomeScreen) {
            HOME_SCREEN -> {
                view?.showHome()
            }
            ADS_LIST_SCREEN -> {
                view?.showAdsList()
            }
            SERVICE_SCREEN -> {
                view?.showServiceScreen()
            }
        }
    }

    /**
     *
     * Set favorites tab
     *
     */
    private fun setFavoritesTab() {
        //check is User logged in
        if (!checkAuth(FAVORITES_TAB)) {
            return
        }

        // Set only after the auth check passes, so a refused tap leaves the previous tab active.
        activeTab = FAVORITES_TAB
        view?.showFavorite()
    }

    /**
     *
     * Set messages tab
     *
     */
    private fun setMessagesTab() {
        //check is User logged in
        if (!checkAuth(MESSAGES_TAB)) {
            return
        }

        activeTab = MESSAGES_TAB
        view?.showMessages()
    }

    /**
     *
     * Set profile tab
     *
     */
    private fun setProfileTab() {
        //check is User logged in
        if (!checkAuth(PROFILE_TAB)) {
            return
        }

        activeTab = PROFILE_TAB
        view?.showProfile()
    }

    /**
     *
     * If back pressed and current screen is home, go to first screen of main
     * Otherwise go to home screen
     *
     */
    override fun onBackPressed() {
        // From another tab, back returns to whichever home screen was last active. On home, the
        // first back press resets to HOME_SCREEN and the next one closes the app.
        if (activeTab == HOME_TAB) {
            onHomeBackPressed()
        } else {
            setHomeTab()
        }
    }

    private fun onHomeBackPressed() {
        // For example, on ADS_LIST_SCREEN the first back press shows home and the second calls
        // closeApp.
        if (activeHomeScreen != HOME_SCREEN) {
            activeHomeScreen = HOME_SCREEN
            setHomeTab()
        } else {
            view?.closeApp()
        }
    }

    /**
     *
     * Set tab as home screen
     * In home, back button will put us on first home tab,
     * Next back pressed will close the app
     *
     */
    override fun homePressed() {
        // The reset happens only when the home tab is already active. Coming from another tab
        // restores the home screen left earlier, and a second tap returns to HOME_SCREEN.
        if (activeTab == HOME_TAB) {
            if (activeHomeScreen != HOME_SCREEN) {
                activeHomeScreen = HOME_SCREEN
            }
        }
        setHomeTab()
    }

    override fun favoritesPressed() {
        setFavoritesTab()
    }

    override fun messagesPressed() {
        setMessagesTab()
    }

    override fun profilePressed() {
        setProfileTab()
    }

    /**
     *
     * Set current screen on TAB Home
     *
     */
    override fun setHomeTabTopScreen(screen: Int) {
        // Unlike the event path, the value is stored without a range check and no screen is shown.
        // It takes effect at the next setHomeTab.
        activeHomeScreen = screen
    }

    override fun onAttach() {
        super.onAttach()
        // Registered under TAG on both the IO and UI buses. onDetach removes both registrations.
        BusProvider.registerOnIO(TAG, this)
        BusProvider.registerOnUI(TAG, this)
    }

    override fun onDetach() {
        super.onDetach()
        BusProvider.unregisterFromIO(TAG, this)
        BusProvider.unregisterFromUI(TAG, this)
    }

    /**
     *
     * Check if is logged
     *
     */
    private fun checkAuth(tabIndex: Int): Boolean {
        // Returns false after redirecting, so callers stop before changing activeTab.
        return if (!UserUtils.isAuthenticated()) {
            view?.showAuth(tabIndex)
            false
        } else {
            true
        }
    }

    /**
     *
     * Update notifications badges in bottom navigation
     *
     */
    override fun updateNotificationsCount() {
        // Both flags are read fresh and passed together, so both badges refresh on every call.
        val areAnyFavoriteNotifications = NotificationsUtils.areAnyFavoriteNotifications()
        val areAnyMessagesNotifications = NotificationsUtils.areAnyMessagesNotifications()
        view?.updateBottomNotificationBadges(
            areAnyFavoriteNotifications,
            areAnyMessagesNotifications
        )
    }

    override fun selectTab(tabIndex: Int) {
        // Uses the same tab mapping as resumeScreen, but driven by the caller's index. Any other
        // value is ignored.
        when(tabIndex) {
            HOME_TAB -> {
                setHomeTab()
            }
            FAVORITES_TAB -> {
                setFavoritesTab()
            }
            MESSAGES_TAB -> {
                setMessagesTab()
            }
            PROFILE_TAB -> {
                setProfileTab()
            }
        }
    }
}
