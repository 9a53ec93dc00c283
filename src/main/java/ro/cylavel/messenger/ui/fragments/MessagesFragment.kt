/*
 * Shows received and sent messages as two tabs over a pager, and keeps the tab titles showing
 * notification counts. When the view is created it picks the starting tab, builds the toolbar,
 * tabs and pager, then asks the shared MessagesPresenter to check authentication. Attaching and
 * detaching the fragment attaches and detaches it as that presenter's view. Tab clicks and pager
 * swipes drive each other. Titles are recounted on resume, on message notifications, after
 * activity results and on bus-driven header updates.
 */
package ro.cylavel.messenger.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage

import java.util.ArrayList

import ro.cylavel.R
import ro.cylavel.authentication.ui.activities.ChooseAuthenticationActivity
import ro.cylavel.messenger.contract.MessagesContract
import ro.cylavel.messenger.data.repository.MessageNotificationRepository
import ro.cylavel.messenger.presenter.MessagesPresenter
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.adapters.CustomFragmentsPagerAdapter
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.tracker.Tracker

class MessagesFragment : BaseFragment(), MessagesContract.View {

    /**
     * Current tab index: 0 is received and 1 is sent. Both listeners write it, and a tab selection
     * also stores it as the preferred tab.
     */
    private var mSelectedTab: Int = 0
    private var mToolbar: Toolbar? = null
    internal var mTabsLayout: TabLayout? = null
    private var mAdapter: CustomFragmentsPagerAdapter? = null
    private var mTabsViewPager: ViewPager? = null
    /**
     * Assigned in the init block, so it is ready before any lifecycle callback reads counts from
     * it.
     */
    private var messageNotificationRepository: MessageNotificationRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_messages, container, false)
        init(rootView, savedInstanceState)
        return rootView
    }

    private fun init(rootView: View, savedInstanceState: Bundle?) {
        mToolbar = rootView.findViewById(R.id.toolbar)
        mTabsLayout = rootView.findViewById(R.id.tabs)
        mTabsViewPager = rootView.findViewById(R.id.tabs_view_pager)
        // The starting tab comes from saved state first, then the messageType argument, then the
        // stored preference. A messageType of received gives 0, and any other non-empty value
        // gives 1.
        if (savedInstanceState != null) {
            mSelectedTab = savedInstanceState.getInt("messages_selected_tab")
        } else {
            mSelectedTab = if (arguments != null) {
                val messageType = arguments?.getString("messageType")
                if (messageType == null || messageType.isEmpty()) {
                    UserUtils.getPreferredMessagesTab()
                } else {
                    if (messageType == "received") 0 else 1
                }
            } else {
                UserUtils.getPreferredMessagesTab()
            }
        }
        // Adding the selected tab in setupTabs already moves the pager before it has an adapter,
        // so setupViewPager sets currentItem again once the adapter is in place.
        initToolbar()
        setupTabs()
        setupViewPager()
        MessagesPresenter.instance.checkAuth()
    }

    private fun initToolbar() {
        if (mToolbar != null) {
            mToolbar!!.title = getString(R.string.messages)
        }
    }

    private fun setupTabs() {
        val receivedTab = mTabsLayout?.newTab()
        val sentTab = mTabsLayout?.newTab()
        // The listener is added before the tabs, so adding the selected tab fires onTabSelected.
        // That call stores the preference, tracks the page and moves the pager.
        mTabsLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                mSelectedTab = tab.position
                UserUtils.setPreferredMessagesTab(mSelectedTab)
                Tracker.getTracker().trackPage(activity, if (mSelectedTab == 0) "Mesaje primite" else "Mesaje trimise")
                mTabsViewPager?.currentItem = mSelectedTab
            }
        })
        if (mSelectedTab == 0) {
            if (receivedTab != null) {
                mTabsLayout?.addTab(receivedTab, true)
            }
            if (sentTab != null) {
                mTabsLayout?.addTab(sentTab)
            }
        } else {
            if (receivedTab != null) {
                mTabsLayout?.addTab(receivedTab)
            }
            if (sentTab != null) {
                mTabsLayout?.addTab(sentTab, true)
            }
        }
        setTabTitles()
    }

    /**
     * Appends the repository's count in parentheses with no space, and a count of zero leaves the
     * plain label. For example, 3 received notifications add (3) after the received label.
     */
    private fun setTabTitles() {
        if (mTabsLayout == null) {
            return
        }
        var receivedString = getString(R.string.received)
        var sentString = getString(R.string.sent)

        val cReceived = messageNotificationRepository.countMessageNotificationForType("received")
        if (cReceived > 0) {
            receivedString += "(" + cReceived + ")"
        }
        val cSent = messageNotificationRepository.countMessageNotificationForType("sent")
        if (cSent > 0) {
            sentString += "(" + cSent + ")"
        }

        mTabsLayout?.getTabAt(0)?.text = receivedString
        mTabsLayout?.getTabAt(1)?.text = sentString
    }

    /**
     * Page order must match tab order, with 0 for received and 1 for sent, because the listeners
     * map between them by index.
     */
    private fun setupViewPager() {
        val fragments = ArrayList<Class<*>>()
        fragments.add(ReceivedMessagesFragment::class.java)
        fragments.add(SentMessagesFragment::class.java)
        mAdapter = CustomFragmentsPagerAdapter(childFragmentManager, fragments)
        mTabsViewPager?.adapter = mAdapter
        mTabsViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            // While swiping, mSelectedTab and the tab indicator follow the scroll. The final
            // selection comes from onPageSelected, which fires onTabSelected.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mSelectedTab = position
                mTabsLayout?.setScrollPosition(position, positionOffset, false)
            }

            override fun onPageSelected(position: Int) {
                mTabsLayout?.getTabAt(position)?.select()
            }
        })
        mTabsViewPager?.currentItem = mSelectedTab
        setTabTitles()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        MessagesPresenter.instance.attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        MessagesPresenter.instance.detachView()
    }

    /**
     * Handles only send_message notifications that carry a payload, and only while the fragment
     * has a host. Each visible, added page receives the notification before the titles are
     * recounted.
     */
    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {
        if (host != null && notificationType == "send_message" && remoteMessage != null) {
            val fragments = visibleActivityFragments
            for (fragment in fragments) {
                if (fragment.isVisible && fragment.isAdded) {
                    fragment.applyNotification(remoteMessage, notificationType)
                }
            }
            setTabTitles()
        }
    }

    override fun onResume() {
        super.onResume()
        setTabTitles()
    }

    /**
     * Reads child fragments by index up to the adapter's count and casts each one to BaseFragment.
     * This requires the child list to hold at least that many pages, in pager order. The list is
     * empty when there is no host or no adapter.
     */
    val visibleActivityFragments: ArrayList<BaseFragment>
        get() {
            val fragments = ArrayList<BaseFragment>()
            if (host != null) {
                val fragmentsCount = if (mAdapter != null) mAdapter!!.count else 0
                for (i in 0 until fragmentsCount) {
                    fragments.add(childFragmentManager.fragments[i] as BaseFragment)
                }
            }
            return fragments
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 7 is the login screen started by showAuth. If it is cancelled, or the user
        // is still signed out afterwards, the screen is left with a back press.
        if (requestCode == 7) {
            if (resultCode != Activity.RESULT_OK || !UserUtils.isAuthenticated()) {
                activity?.onBackPressed()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
        setTabTitles()
    }

    override fun showAuth() {
        val intent = Intent(context, ChooseAuthenticationActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("require_login", true)
        intent.putExtras(bundle)
        startActivityForResult(intent, 7)
    }

    /**
     * Posts the refresh to the UI thread because the bus subscriber may run on the IO thread.
     * Nothing happens when there is no activity.
     */
    override fun updateTabsHeaders() {
        activity?.runOnUiThread {
            setTabTitles()
        }
    }

    init {
        messageNotificationRepository = MessageNotificationRepository.MessageNotificationRepositoryFactory.builder().build()
    }

    companion object {
        const val TAG = "messages_fragment"
    }
}
