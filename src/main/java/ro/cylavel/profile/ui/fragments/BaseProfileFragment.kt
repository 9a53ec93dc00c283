/*
 * Base profile screen: it inflates the profile layout, binds the header views and menu entries,
 * and sends menu taps either to the presenter or straight to an activity. The presenter calls back
 * through the ProfileContract.View methods, such as showUserInfo, showAuth and showSettings, to
 * change the screen. A subclass must assign profilePresenter before onCreateView runs, because
 * onCreateView reads it and an unset lateinit throws. Request codes 7 (authentication) and 51
 * (settings) link each startActivityForResult call to its branch in onActivityResult.
 */
package ro.cylavel.profile.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.ads.ui.activities.MyAdsActivity
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity
import ro.cylavel.credit.ui.activities.CreditActivity
import ro.cylavel.main.ui.activity.MainActivity
import ro.cylavel.profile.contract.BaseProfileContract
import ro.cylavel.profile.contract.ProfileContract
import ro.cylavel.profile.presenter.BaseProfilePresenter
import ro.cylavel.profile.ui.activities.MyPackagesActivity
import ro.cylavel.profile.ui.activities.UserSettingsActivity
import ro.cylavel.profile.ui.view.ProfileMenuItemView
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.IntEvent
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.network.ImageLoaderUtils
import ro.cylavel.utilities.views.transforms.CircleTransform
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity

/**
 * T ties the presenter's view type to the subclass, while the fragment itself also implements
 * ProfileContract.View and handles clicks for every bound menu item.
 */
abstract class BaseProfileFragment<
        T : BaseProfileContract.BaseProfileView
        > : BaseFragment(), ProfileContract.View, View.OnClickListener {

    private lateinit var settings: ImageView
    private lateinit var profileImage: ImageView
    private lateinit var name: TextView
    private lateinit var email: TextView
    private lateinit var credit: TextView

    // These menu fields are nullable and bound with safe calls, so if the layout lacks an id the
    // field stays null and no listener is set.
    private var menuMyAds: ProfileMenuItemView? = null
    private var menuMyPackages: ProfileMenuItemView? = null
    private var menuCredit: ProfileMenuItemView? = null
    private var menuHelp: ProfileMenuItemView? = null
    private var menuAllAds: ProfileMenuItemView? = null

    // Read in onCreateView, onActivityResult and onClick; a subclass has to assign it before the
    // view is created.
    protected lateinit var profilePresenter: BaseProfilePresenter<T>

    // Called after the built-in menu items are bound and before the header is filled, so
    // subclasses can add their own entries to the same root view.
    protected abstract fun setExtraMenuViews(rootView: View)

    companion object {
        const val TAG = "profile_fragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        settings = view.findViewById(R.id.settings)
        settings.setOnClickListener(this)

        profileImage = view.findViewById(R.id.profile_image)
        name = view.findViewById(R.id.name)

        email = view.findViewById(R.id.email)
        credit = view.findViewById(R.id.credit)

        menuMyAds = view.findViewById(R.id.menu_my_ads)
        menuMyAds?.setOnClickListener(this)

        menuMyPackages = view.findViewById(R.id.menu_my_packages)
        menuMyPackages?.setOnClickListener(this)

        menuCredit = view.findViewById(R.id.menu_credit)
        menuCredit?.setOnClickListener(this)

        menuHelp = view.findViewById(R.id.menu_help)
        menuHelp?.setOnClickListener(this)

        menuAllAds = view.findViewById(R.id.menu_ads_list)
        menuAllAds?.setOnClickListener(this)
        setExtraMenuViews(view)

        // Runs last, after every view is bound, so any View callback it triggers finds the
        // lateinit fields already set.
        profilePresenter.setHeaderInfo()

        return view
    }

    override fun showAuth() {
        val intent = Intent(context, ChooseAuthenticationActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("require_login", true)
        intent.putExtras(bundle)
        // Code 7 is matched in onActivityResult: RESULT_OK reloads the header, and any other
        // result backs out of the screen.
        startActivityForResult(intent, 7)
    }

    override fun hideMyPackages() {
        menuMyPackages?.visibility = View.GONE
    }

    override fun showUserInfo(name: String, email: String, profileImage: String?, credit: String) {
        this.name.text = name
        this.email.text = email
        // The raw credit string is put into the euro_price resource format, not shown as is.
        this.credit.text = getString(R.string.euro_price, credit)
        // The image is loaded with a CircleTransform, and the ic_account_circle drawable resource
        // is passed alongside the URL, which may be null.
        ImageLoaderUtils.loadImage(context, profileImage, this.profileImage, true, CircleTransform(), null, R.drawable.ic_account_circle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Returning from authentication: leave the screen if the user did not log in
            7 -> {
                if (resultCode == Activity.RESULT_OK) {
                    profilePresenter.setHeaderInfo()
                } else activity?.onBackPressed()
            }
            // Returning from settings: leave the screen after a logout
            51 -> {
                // The screen closes only when settings returns RESULT_OK with a true "logout"
                // extra. Missing data, missing extras or a false flag leave it open.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val b = data.extras
                    if (b != null && b.getBoolean("logout")) {
                        activity?.onBackPressed()
                    }
                }
            }
        }
        // Super is called for every request code, including 7 and 51, after the local handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View?) {
        // A null view or an unlisted id does nothing. Packages and the ads list open here
        // directly, and the other entries go through the presenter.
        when (view?.id) {
            R.id.menu_my_ads -> profilePresenter.openMyAds()
            R.id.menu_my_packages -> showMyPackages()
            R.id.menu_credit -> profilePresenter.openCredit()
            R.id.menu_help -> profilePresenter.openHelp()
            R.id.settings -> profilePresenter.openSettings()
            R.id.menu_ads_list -> showAdsList()
        }
    }

    private fun showAdsList() {
        val intent = Intent(requireContext(), MainActivity::class.java)
        // With REORDER_TO_FRONT, a MainActivity already running in the task is moved to the front
        // rather than started again. The bus event then asks it to change its home screen using
        // the value 1.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)

        val event = IntEvent("change_home_screen", 1)
        BusProvider.postOnUI(event)
    }

    private fun showMyPackages() {
        startActivity(Intent(context, MyPackagesActivity::class.java))
    }

    override fun showSettings() {
        // Code 51 leads to the logout check in onActivityResult.
        startActivityForResult(Intent(context, UserSettingsActivity::class.java), 51)
    }

    override fun showMyAds() {
        startActivity(Intent(context, MyAdsActivity::class.java))
    }

    override fun showCredit() {
        startActivity(Intent(context, CreditActivity::class.java))
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {

    }

    override fun showHelp() {
        val intent = Intent(context, ComplexWebViewActivity::class.java)
        val bundle = Bundle()
        // ComplexWebViewActivity reads the page to load and its title from the "url" and "title"
        // extras, both taken from string resources.
        bundle.putString("url", getString(R.string.help_url))
        bundle.putString("title", getString(R.string.help))
        intent.putExtras(bundle)
        startActivity(intent)
    }

}
