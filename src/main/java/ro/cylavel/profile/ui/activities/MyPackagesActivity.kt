/*
 * Hosts the packages screen: three tab views (buy, active, used) swap fragments into one holder.
 * The tab setup looks up views, so it must run after setContentView. It ends by clicking the buy
 * tab, so a screen is showing from the start. Each tab click first restyles all three tabs, then
 * replaces the fragment in the holder. A caller can also open the buy tab with a chosen package
 * passed as the "pack" argument.
 */
package ro.cylavel.profile.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.profile.data.models.PackageAd
import ro.cylavel.profile.ui.fragments.MyPackagesActiveFragment
import ro.cylavel.profile.ui.fragments.MyPackagesBuyFragment
import ro.cylavel.profile.ui.fragments.MyPackagesBuyPreselectedFragment
import ro.cylavel.profile.ui.fragments.MyPackagesUsedFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

class MyPackagesActivity : BaseActivity() {

    private var toolbar: Toolbar? = null
    private var holder: View? = null

    private var buyTab: View? = null
    private var activeTab: View? = null
    private var usedTab: View? = null

    /**
     * Built on first use and then reused on every later click, unlike the buy tab, which creates a
     * new fragment each time.
     */
    private val activeFragment by lazy { MyPackagesActiveFragment() }
    private val usedFragment by lazy { MyPackagesUsedFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_packages)

        initTabs()
        holder = findViewById(R.id.holder_my_packages)

        toolbar = findViewById(R.id.toolbar)
        toolbar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        toolbar?.title = getString(R.string.myPackages)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returns a new empty list on each call, so the base activity sees no visible fragments on
     * this screen.
     */
    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> = ArrayList()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The up arrow acts as back, but the return value still comes from the superclass.
        if (item.itemId == android.R.id.home)
            super.onBackPressed()

        return super.onOptionsItemSelected(item)
    }

    /**
     * Incoming notifications are ignored on this screen.
     */
    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}

    private fun initTabs() {
        buyTab = findViewById(R.id.tab_buy)
        activeTab = findViewById(R.id.tab_active)
        usedTab = findViewById(R.id.tab_used)
        buyTab?.apply {
            setOnClickListener {
                selectTab(this)
                selectScreen(MyPackagesBuyFragment())
            }

            findViewById<TextView>(R.id.tab_title)?.text = getString(R.string.myPackages_buy)
        }
        activeTab?.apply {
            setOnClickListener {
                selectTab(this)
                selectScreen(activeFragment)
            }

            findViewById<TextView>(R.id.tab_title)?.text = getString(R.string.myPackages_active)
        }
        usedTab?.apply {
            setOnClickListener {
                selectTab(this)
                selectScreen(usedFragment)
            }

            findViewById<TextView>(R.id.tab_title)?.text = getString(R.string.myPackages_used)
        }

        // Select the first tab
        buyTab?.callOnClick()
    }

    /**
     * Highlights the buy tab directly instead of clicking it, so the plain buy fragment is not
     * created before the preselected one replaces the holder.
     */
    fun preselectPackage(pack: PackageAd) {
        val bundle = Bundle()
        bundle.putParcelable("pack", pack)
        val f = MyPackagesBuyPreselectedFragment()
        f.arguments = bundle
        selectTab(buyTab)
        selectScreen(f)
    }

    private fun selectTab(tab: View?) {

        val tabs = arrayOf<View?>(buyTab, activeTab, usedTab)

        for (i in 0 until tabs.size) {
            val t = tabs[i]
            // A tab is matched by its view id, so each tab needs a distinct id for exactly one tab
            // to be highlighted.
            val isSelected = tab?.id == t?.id

            t?.findViewById<View>(R.id.tab_indicator)?.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            t?.findViewById<TextView>(R.id.tab_title)?.setTextColor(resources.getColor(if (isSelected) R.color.white else R.color.light_gray))
        }
    }

    /**
     * Whatever fragment the holder had is removed. The commit id from the transaction is returned.
     */
    private fun selectScreen(fragment: BaseFragment): Int {
        return supportFragmentManager.beginTransaction().replace(R.id.holder_my_packages, fragment).commit()
    }
}
