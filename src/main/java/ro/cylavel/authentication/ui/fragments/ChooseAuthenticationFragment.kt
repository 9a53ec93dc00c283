/*
 * Shows the login entry screen, which has two containers: a menu for users who are not signed in,
 * and a chooser with email and Facebook login. showChooser and showUnauthed switch between them.
 * Clicks go to the singleton ChooseAuthenticationPresenter, which is attached in onAttach and
 * detached in onDetach. This fragment implements the contract's view callbacks that open email or
 * Facebook login or close the screen. The fragment arguments "require_login" and "isFromAdd"
 * decide whether the skip link is visible and which flag is passed to the presenter. A main-thread
 * coroutine scope lives from onStart to onStop and times the reset of the logo tap counter.
 */
package ro.cylavel.authentication.ui.fragments

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ro.cylavel.R
import ro.cylavel.aboutus.activities.AboutUsActivity
import ro.cylavel.authentication.contract.ChooseAuthenticationContract
import ro.cylavel.authentication.presenter.ChooseAuthenticationPresenter
import ro.cylavel.authentication.ui.activities.AuthenticationActivity
import ro.cylavel.crossapps.ui.activities.CrossAppsActivity
import ro.cylavel.debug.ui.activities.DebugSettingsActivity
import ro.cylavel.main.ui.activity.MainActivity
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.IntEvent
import ro.cylavel.utilities.tracker.Tracker
import ro.cylavel.webviews.ui.activities.ComplexWebViewActivity

class ChooseAuthenticationFragment : Fragment(), View.OnClickListener, ChooseAuthenticationContract.View {
    companion object {
        const val TAG = "choose_authentication_fragment"
    }

    /**
     * Assigned in setupLogoUI, during onCreateView.
     */
    private lateinit var logo: ImageView
    /**
     * Counts logo taps. It goes back to 0 when it reaches 6 or when openDevJob completes.
     */
    private var openDevSettingsCounter = 0
    /**
     * The pending reset of the tap counter. It is cancelled and replaced on every logo tap.
     */
    private var openDevJob: Job? = null

    private var chooserContainer: View? = null
    private var unauthedContainer: View? = null

    private var continueWithoutAuthentication: TextView? = null
    /**
     * Set to true by showChooser and to false by showUnauthed.
     */
    private var isChooserVisible = false

    /**
     * A new scope is made on every onStart, and the old one is cancelled in onStop.
     */
    private lateinit var activityScope: CoroutineScope

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a container the fragment has no UI, so it returns before any view or listener is
        // set up.
        if (null == container) {
            return null
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_add_auth, container, false)!!
        setupLogoUI(rootView)

        unauthedContainer = rootView.findViewById(R.id.container_unauthed)
        chooserContainer = rootView.findViewById(R.id.container_choose)

        rootView.findViewById<View>(R.id.email_login)?.setOnClickListener(this)
        rootView.findViewById<View>(R.id.facebook_login)?.setOnClickListener(this)
        // SRC_IN tints the close icon solid white and keeps only its shape.
        rootView.findViewById<ImageView>(R.id.close)?.also { close ->
            close.setOnClickListener(this)
            close.setColorFilter(ResourcesCompat.getColor(resources, R.color.white, null),
                    PorterDuff.Mode.SRC_IN)
        }

        continueWithoutAuthentication = rootView.findViewById(R.id.continue_without_authentication)
        continueWithoutAuthentication?.setOnClickListener(this)

        // This must run after unauthedContainer is assigned. Otherwise the safe calls inside do
        // nothing and the menu entries get no listeners.
        initUnauthedViews()

        // Missing arguments or a missing key count as false, which leaves the skip link visible.
        val requireLogin = arguments?.getBoolean("require_login", false) ?: false
        updateViewOnRequireLogin(requireLogin)
        return rootView
    }

    private fun initUnauthedViews() {
        unauthedContainer?.findViewById<View>(R.id.menu_ads_list)?.setOnClickListener {
            showAdsList()
        }

        unauthedContainer?.findViewById<View>(R.id.menu_partners_apps)?.setOnClickListener {
            startActivity(Intent(context, CrossAppsActivity::class.java))
        }

        // Both "add ad" and the auth button open the login chooser.
        unauthedContainer?.findViewById<View>(R.id.menu_add_ad)?.setOnClickListener {
            showChooser()
        }

        unauthedContainer?.findViewById<View>(R.id.menu_help)?.setOnClickListener {
            showHelp()
        }

        unauthedContainer?.findViewById<View>(R.id.menu_about)?.setOnClickListener {
            startActivity(Intent(context, AboutUsActivity::class.java))
        }

        unauthedContainer?.findViewById<View>(R.id.authBtn)?.setOnClickListener {
            showChooser()
        }

        unauthedContainer?.findViewById<View>(R.id.menu_policy)?.setOnClickListener {
            showPolicy()
        }
    }

    private fun showAdsList() {
        val intent = Intent(requireContext(), MainActivity::class.java)
        // REORDER_TO_FRONT brings an existing MainActivity to the front instead of stacking a new
        // one. This screen's activity is finished first. The bus event is posted only after the
        // start is requested.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        activity?.finish()
        startActivity(intent)

        BusProvider.postOnUI(IntEvent("change_home_screen", 1))
    }

    private fun showPolicy() {
        // Policy and help both open ComplexWebViewActivity, passing a "url" and a "title" taken
        // from string resources.
        val policyIntent = Intent(context, ComplexWebViewActivity::class.java)
        val policyExtras = Bundle()
        policyExtras.putString("url", getString(R.string.policy_url))
        policyExtras.putString("title", getString(R.string.policy))
        policyIntent.putExtras(policyExtras)
        startActivity(policyIntent)
    }

    private fun showHelp() {
        val helpIntent = Intent(context, ComplexWebViewActivity::class.java)
        val helpExtras = Bundle()
        helpExtras.putString("url", getString(R.string.help_url))
        helpExtras.putString("title", getString(R.string.help))
        helpIntent.putExtras(helpExtras)
        startActivity(helpIntent)
    }

    private fun showUnauthed() {
        isChooserVisible = false
        unauthedContainer?.visibility = View.VISIBLE
        chooserContainer?.visibility = View.GONE
    }

    private fun showChooser() {
        isChooserVisible = true
        chooserContainer?.visibility = View.VISIBLE
        unauthedContainer?.visibility = View.GONE
    }

    private fun setupLogoUI(rootView: View) {
        logo = rootView.findViewById(R.id.logo)
        logo.setOnClickListener {
            onLogoClick()
        }
    }

    // Six quick taps on the logo open the debug settings; the counter resets after 300 ms of inactivity
    private fun onLogoClick() {
        // Cancelling the previous reset means only the timer from the latest tap can clear the
        // count. For example, taps 200 ms apart reach 6 and open the settings, while a gap of 350
        // ms lets the reset run first.
        openDevJob?.cancel()
        openDevSettingsCounter++

        if (openDevSettingsCounter >= 6) {
            DebugSettingsActivity.openActivity(requireContext())
            openDevSettingsCounter = 0
        }

        // This job runs on the main dispatcher, so the reset and the clicks never touch the
        // counter from different threads.
        openDevJob = activityScope.launch {
            delay(300)
            openDevSettingsCounter = 0
        }
    }

    private fun updateViewOnRequireLogin(requireLogin: Boolean) {
        if (requireLogin) {
            // INVISIBLE hides the link but keeps its space in the layout, so the layout does not
            // shift.
            continueWithoutAuthentication?.visibility = View.INVISIBLE
        } else {
            continueWithoutAuthentication?.visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is a shared singleton, so it only sees this fragment between attach and
        // detach.
        ChooseAuthenticationPresenter.getInstance().attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        ChooseAuthenticationPresenter.getInstance().detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        continueWithoutAuthentication?.setOnClickListener(null)
    }

    override fun onResume() {
        super.onResume()
        Tracker.getTracker().trackPage(activity, "Autentificare")
    }

    override fun onClick(v: View) {
        // Read from the arguments on every click, defaulting to false, and passed to both login
        // choices.
        val isFromAdd = arguments?.getBoolean("isFromAdd", false) ?: false
        when (v.id) {
            // The close icon returns from the chooser to the menu for users who are not signed in.
            R.id.close -> showUnauthed()
            R.id.email_login -> {
                ChooseAuthenticationPresenter.getInstance().openEmailAuthentication(isFromAdd)
            }
            R.id.facebook_login -> {
                ChooseAuthenticationPresenter.getInstance().openFacebookAuthentication(isFromAdd)
            }
            R.id.continue_without_authentication -> ChooseAuthenticationPresenter.getInstance().close()
        }
    }

    override fun showFacebookAuthentication() {
        // If the fragment is no longer attached to an activity, nothing happens.
        activity?.let { it ->
            UserUtils.loginFacebook(it)
        }
    }

    override fun showEmailAuthentication() {
        activity?.let { it ->
            val intent = Intent(it, AuthenticationActivity::class.java)
            // All of this fragment's arguments are forwarded, so AuthenticationActivity can pass
            // them on to its AuthenticationFragment.
            arguments?.let { bundle ->
                intent.putExtras(bundle)
            }
            // The activity starts this, not the fragment, so the result arrives in the hosting
            // activity's onActivityResult with code 7.
            it.startActivityForResult(intent, 7)
        }
    }

    override fun closeAuthentication() {
        if (null != activity) {
            activity?.finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Dispatchers.Main keeps coroutine work on the UI thread.
        activityScope = CoroutineScope(Dispatchers.Main)
    }

    override fun onStop() {
        super.onStop()
        // Cancelling drops any pending reset. Taps counted before onStop therefore carry over to
        // the next start.
        activityScope.cancel()
    }

}
