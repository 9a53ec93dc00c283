/*
 * Hosts the email authentication screen: a toolbar with an up arrow, plus an
 * AuthenticationFragment placed in the authentication_wrapper container. The fragment is created
 * with the Intent extras as its arguments. It is added only on a fresh start and looked up again
 * after re-creation. Every activity result is first passed to UserUtils.sCallbackManager. A
 * successful result for request code 7 is then handed back to this activity's caller, and the
 * activity finishes.
 */
package ro.cylavel.authentication.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.authentication.ui.fragments.AuthenticationFragment
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

class AuthenticationActivity : BaseActivity() {

    //**********************************************************************************************
    //region Variables
    private var toolbar: Toolbar? = null
    /**
     * After re-creation this is read from the saved bundle under "authentication_fragment" instead
     * of being added again, because the fragment manager already restores fragments it had added,
     * and adding again would give two copies.
     */
    private var authenticationFragment: AuthenticationFragment? = null
    //endregion

    //**********************************************************************************************
    //region Initialization methods
    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> {
        // A new empty list is built on every call, so this activity reports no visible fragments.
        return ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because init looks up the toolbar and the fragment
        // container by id.
        setContentView(R.layout.activity_authentication)
        init(savedInstanceState)
    }

    private fun init(savedInstanceState: Bundle?) {
        toolbar = findViewById(R.id.toolbar)
        toolbar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        toolbar?.setTitle(getString(R.string.your_account_authentication, getString(R.string.app_name)))
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (null != savedInstanceState) {
            authenticationFragment = supportFragmentManager.getFragment(savedInstanceState, "authentication_fragment") as AuthenticationFragment?
        } else {
            authenticationFragment = AuthenticationFragment()
            // The caller's extras, such as "require_login" or "isFromAdd", become the fragment's
            // arguments.
            authenticationFragment?.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                    .add(R.id.authentication_wrapper, authenticationFragment!!, "authentication_fragment")
                    .commit()
        }
    }
    //endregion

    //**********************************************************************************************
    //region User Interaction methods
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This runs for every request code and before the code 7 check, so the callback manager
        // also sees results that make this activity finish.
        if (null != UserUtils.sCallbackManager) {
            UserUtils.sCallbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        // Code 7 is the request code ChooseAuthenticationFragment uses to start
        // AuthenticationActivity. Only RESULT_OK with non-null data copies the extras into a new
        // Intent and finishes. A cancelled result or missing data leaves the activity open, and
        // super is not called for this code.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val intent = Intent()
                intent.putExtras(data)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    //endregion

    //**********************************************************************************************
    //region Notification methods
    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {}
    //endregion

}
