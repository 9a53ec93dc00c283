/*
 * Shows used-ads details in a single UsedAdsDetailsFragment under a primary-colored toolbar with
 * an up button. On first creation the fragment is built from the intent extras and added under a
 * fixed tag. After recreation the same fragment is taken back from the saved state, where
 * onSaveInstanceState stored it under that key.
 */
package ro.cylavel.ads.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.ads.ui.fragments.UsedAdsDetailsFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * The details of used ads
 */
class UsedAdsDetailsActivity : BaseActivity() {

    private var toolbar: Toolbar? = null

    /**
     * Assigned in init on both paths, so it is set before onSaveInstanceState can run.
     */
    private lateinit var usedAdsDetailsFragment: UsedAdsDetailsFragment

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> {
        return ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_used_ads_details)

        init(savedInstanceState)
    }

    /**
     * The init method
     */
    private fun init(savedInstanceState: Bundle?) {
        toolbar = findViewById(R.id.toolbar)

        // Configure the toolbar
        toolbar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        toolbar?.title = getString(R.string.view_details)

        // The toolbar has to be the support action bar before supportActionBar can enable the up
        // arrow.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState != null) {
            usedAdsDetailsFragment = supportFragmentManager.getFragment(savedInstanceState, "used_ads_details_fragment") as UsedAdsDetailsFragment
        } else {
            // Configure the used ads details fragment
            usedAdsDetailsFragment = UsedAdsDetailsFragment()
            usedAdsDetailsFragment.arguments = intent.extras
            // Add fragment
            val transaction = supportFragmentManager.beginTransaction()
            // The tag matches the key used with putFragment and getFragment.
            transaction.add(R.id.used_ads_wrapper, usedAdsDetailsFragment, "used_ads_details_fragment").commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save fragment
        supportFragmentManager.putFragment(outState, "used_ads_details_fragment", usedAdsDetailsFragment)
        // Also lets the fragment write its own state into the same bundle.
        usedAdsDetailsFragment.onSaveInstanceState(outState)
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // The up arrow behaves like the back button.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

}
