/*
 * Account settings screen that sets up a primary-colored toolbar with an Up arrow. On first
 * creation it adds MyAccountFragment under the tag of FlavourBaseMyAccountFragment.
 */
package ro.cylavel.profile.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.profile.ui.fragments.FlavourBaseMyAccountFragment
import ro.cylavel.profile.ui.fragments.MyAccountFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * Hosts the account settings; the fragment sets the "logout" result itself before finishing.
 */
class UserSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        toolbar?.title = getString(R.string.account_settings)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Skipped on recreation, because the FragmentManager brings the fragment back itself;
        // adding it again would stack two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.user_settings_wrapper, MyAccountFragment(), FlavourBaseMyAccountFragment.TAG)
                    .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up acts as Back, so the activity finishes through the normal back path and any
            // result the fragment set is kept.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> = ArrayList()

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}
}
