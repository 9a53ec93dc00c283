/*
 * Hosts the reset-password fragment below a toolbar whose up button acts like back. On first
 * creation it adds a new fragment and passes the activity's intent extras as its arguments, so an
 * "email" extra fills in the form. After recreation it takes the fragment back from the saved
 * state instead of adding a second one. Whenever its own state is saved, it stores the fragment
 * reference under the fragment's tag.
 */
package ro.cylavel.password.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.password.ui.fragments.ResetPasswordFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

class ResetPasswordActivity : BaseActivity() {
    private var mToolbar: Toolbar? = null
    private var mResetPasswordFragment: ResetPasswordFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        initAfterLayoutLoaded(savedInstanceState)
    }

    private fun initAfterLayoutLoaded(savedInstanceState: Bundle?) {
        mToolbar = findViewById(R.id.toolbar)
        mToolbar?.run {
            setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
            title = getString(R.string.resetPassword)
            setSupportActionBar(this)
        }
        // The action bar exists only if setSupportActionBar ran, which needs the toolbar to be
        // found in the layout.
        if (supportActionBar != null) {
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Restoring by tag keeps one fragment in the wrapper, because the fragment manager has
        // already re-added it; adding a new one here would stack a duplicate.
        if (savedInstanceState != null) {
            mResetPasswordFragment = supportFragmentManager.getFragment(savedInstanceState, ResetPasswordFragment.TAG) as ResetPasswordFragment?
        } else {
            mResetPasswordFragment = ResetPasswordFragment()
            mResetPasswordFragment!!.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.reset_password_wrapper, mResetPasswordFragment!!, ResetPasswordFragment.TAG).commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The non-null assertion relies on initAfterLayoutLoaded having created or restored the
        // fragment during onCreate.
        supportFragmentManager.putFragment(outState, ResetPasswordFragment.TAG, mResetPasswordFragment!!)
        mResetPasswordFragment?.onSaveInstanceState(outState)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Returns an empty list, so no fragment is reported as visible to the base activity.
     */
    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> {
        return ArrayList()
    }

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {

    }
}
