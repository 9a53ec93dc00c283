/*
 * Forwards tab presses, the add-ad button, back presses and login results to the shared
 * MainPresenter, and carries out what the presenter asks through the MainContract.View methods.
 * Every screen method goes through showScreen, which checks the tab and swaps the fragment in
 * main_container only when the tag differs. A guarded tab first goes through the login activity,
 * and pendingAuthTab remembers that tab until onActivityResult reports success. Pushes go to the
 * visible fragments first, and then the badge counts are recomputed.
 */
package ro.cylavel.main.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.ads.ui.activities.CreateNewAdActivity
import ro.cylavel.ads.ui.fragments.AdsListFragment
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity
import ro.cylavel.favorite.ui.fragment.FavoritesAdsFragment
import ro.cylavel.home.ui.fragment.BaseHomeFragment
import ro.cylavel.home.ui.fragment.HomeFragment
import ro.cylavel.main.contract.MainContract
import ro.cylavel.main.presenter.MainPresenter
import ro.cylavel.main.services.ServiceFragment
import ro.cylavel.messenger.ui.fragments.MessagesFragment
import ro.cylavel.profile.ui.fragments.ProfileFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.in_app_update.InAppUpdateHelper

/**
 * The main screen: bottom tabs home / favourites / messages / profile, with the home tab showing
 * the home, ads list or services screen. MainPresenter decides what is shown.
 */
class MainActivity : BaseActivity(), MainContract.View {

    /**
     * A shared instance that this activity doesn't own, so it can outlive the activity.
     */
    private val presenter = MainPresenter.instance

    private lateinit var bottomNavigation: BottomNavigationView

    private lateinit var inAppUpdateHelper: InAppUpdateHelper

    /**
     * The tab that asked for login, opened once the login succeeds.
     */
    private var pendingAuthTab = MainPresenter.HOME_TAB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bottomNavigation = findViewById(R.id.bottom_navigation)
        // The presenter checks the selection (login for guarded tabs) and marks the tab itself.
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> presenter.homePressed()
                R.id.nav_favorites -> presenter.favoritesPressed()
                R.id.nav_messages -> presenter.messagesPressed()
                R.id.nav_profile -> presenter.profilePressed()
            }
            // Returning false keeps the navigation view from checking the item by itself. Only
            // showScreen checks items, so a tab that needs login stays unmarked until its screen
            // is actually shown.
            false
        }
        findViewById<View>(R.id.add_ad_button).setOnClickListener { presenter.openAddAd() }

        // Attached before the notification extras are read, so a tab selected from them has this
        // view to act on.
        presenter.attachView(this)
        openTabFromNotification(intent)
        inAppUpdateHelper = InAppUpdateHelper(this)
        inAppUpdateHelper.checkForUpdate()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that later getIntent calls see the newest notification extras instead of those
        // that started the activity.
        setIntent(intent)
        openTabFromNotification(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the activity comes to the front, so the badges are recounted after
        // returning from another activity.
        presenter.resumeScreen()
        presenter.updateNotificationsCount()
    }

    override fun onDestroy() {
        inAppUpdateHelper.unregister()
        // A newer MainActivity may already have attached itself to the shared presenter. Detaching
        // only while the presenter still holds this activity keeps that newer view attached.
        if (presenter.view === this) {
            presenter.detachView()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super is not called, so back never finishes the activity by default. The presenter
        // decides what happens, and closeApp is the view call that finishes the activity.
        presenter.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed login leaves the current tab unchanged. pendingAuthTab keeps its
        // old value until the next showAuth.
        if (requestCode == AUTH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            presenter.selectTab(pendingAuthTab)
        }
    }

    /**
     * Favourite ads and saved searches notifications open the favourites tab.
     */
    private fun openTabFromNotification(intent: Intent?) {
        // A missing extra or any other type changes nothing.
        when (intent?.getStringExtra("notification_type")) {
            "favorite_ad", "saved_searches" -> presenter.selectTab(MainPresenter.FAVORITES_TAB)
        }
    }

    override fun showAuth(tabIndex: Int) {
        pendingAuthTab = tabIndex
        val intent = Intent(this, ChooseAuthenticationActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("require_login", true)
        intent.putExtras(bundle)
        // The result comes back in onActivityResult under AUTH_REQUEST_CODE.
        startActivityForResult(intent, AUTH_REQUEST_CODE)
    }

    /**
     * All three home screens check the same home tab. Their distinct tags make showScreen swap
     * between them; for example, going from home to services replaces HomeFragment even though the
     * tab stays the same.
     */
    override fun showHome() = showScreen(R.id.nav_home, BaseHomeFragment.TAG) { HomeFragment() }

    override fun showAdsList() = showScreen(R.id.nav_home, ADS_LIST_TAG) { AdsListFragment() }

    override fun showServiceScreen() = showScreen(R.id.nav_home, ServiceFragment.TAG) { ServiceFragment() }

    override fun showFavorite() = showScreen(R.id.nav_favorites, FAVORITES_TAG) { FavoritesAdsFragment() }

    override fun showMessages() = showScreen(R.id.nav_messages, MessagesFragment.TAG) { MessagesFragment() }

    override fun showProfile() = showScreen(R.id.nav_profile, PROFILE_TAG) { ProfileFragment() }

    override fun closeApp() {
        finish()
    }

    override fun showAddAdActivity() {
        startActivity(Intent(this, CreateNewAdActivity::class.java))
    }

    override fun updateBottomNotificationBadges(showFavoritesBadge: Boolean, showMessagesBadge: Boolean) {
        setBadge(R.id.nav_favorites, showFavoritesBadge)
        setBadge(R.id.nav_messages, showMessagesBadge)
    }

    private fun setBadge(itemId: Int, visible: Boolean) {
        // The badge is created without a number, so it shows as a plain dot.
        if (visible) bottomNavigation.getOrCreateBadge(itemId) else bottomNavigation.removeBadge(itemId)
    }

    /**
     * Marks the tab and puts the screen in the container, unless it is already there.
     */
    private fun showScreen(tabId: Int, tag: String, create: () -> Fragment) {
        // The tab is checked even when its screen is already shown, because item presses return
        // false and don't check it themselves.
        bottomNavigation.menu.findItem(tabId).isChecked = true
        // Comparing tags keeps the current fragment and its state when the same screen is asked
        // for again, such as pressing home while HomeFragment is shown. create runs only when a
        // replace actually happens.
        if (supportFragmentManager.findFragmentById(R.id.main_container)?.tag == tag) return

        // Presenter events can arrive while this screen is stopped.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, create(), tag)
            .commitAllowingStateLoss()
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationKey: String?) {
        // Only fragments returned by getVisibleActivityFragments receive the push; hidden or
        // detached fragments miss it.
        for (fragment in visibleActivityFragments) {
            fragment.applyNotification(remoteMessage, notificationKey)
        }
        // Counts are refreshed after the fragments have handled the push.
        presenter.updateNotificationsCount()
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> {
        // The type filter skips fragments that aren't BaseFragment, and then only added and
        // visible ones are kept.
        return supportFragmentManager.fragments.filterIsInstanceTo(ArrayList<BaseFragment>())
            .filterTo(ArrayList()) { it.isAdded && it.isVisible }
    }

    companion object {
        /**
         * Request code for the login activity, checked in onActivityResult.
         */
        const val AUTH_REQUEST_CODE = 7
        /**
         * Tags compared by showScreen. Each screen needs its own tag, or switching between two
         * screens that share one would be skipped.
         */
        private const val ADS_LIST_TAG = "ads_list_fragment"
        private const val FAVORITES_TAG = "favorites_fragment"
        private const val PROFILE_TAG = "profile_fragment"
    }
}
