package ro.cylavel.profile.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.profile.ui.fragments.EditUserFragment
import ro.cylavel.profile.ui.fragments.FlavourBaseEditUserFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * Hosts the profile form; the toolbar's done item is handed to the fragment, which saves.
 */
class EditUserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        toolbar?.title = getString(R.string.edit_profile)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.edit_user_wrapper, EditUserFragment(), FlavourBaseEditUserFragment.TAG)
                    .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        val fragment = supportFragmentManager.findFragmentByTag(FlavourBaseEditUserFragment.TAG)
        return fragment?.onOptionsItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> = ArrayList()

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}
}
