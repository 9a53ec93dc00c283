package ro.cylavel.password.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.password.ui.fragments.ChangePasswordFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * Hosts ChangePasswordFragment; the toolbar's done item is handed to the fragment, which submits.
 */
class ChangePasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        toolbar?.title = getString(R.string.changePassword)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.change_password_wrapper, ChangePasswordFragment(), ChangePasswordFragment.TAG)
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
        val fragment = supportFragmentManager.findFragmentByTag(ChangePasswordFragment.TAG)
        return fragment?.onOptionsItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> = ArrayList()

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}
}
