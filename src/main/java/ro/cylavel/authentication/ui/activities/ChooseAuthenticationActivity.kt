/*
 * Adds the choice fragment once and routes activity results: the Facebook manager sees every
 * result, a successful request 7 ends this screen, and other request codes fall through to the
 * default dispatch.
 */
package ro.cylavel.authentication.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ro.cylavel.R
import ro.cylavel.authentication.ui.fragments.ChooseAuthenticationFragment
import ro.cylavel.profile.data.utils.UserUtils

/**
 * The auth gate: hosts ChooseAuthenticationFragment with the launching extras ("require_login",
 * "isFromAdd") as its arguments and passes a successful email login (request 7) back.
 */
class ChooseAuthenticationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_authentication)
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = ChooseAuthenticationFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                    .add(R.id.choose_authentication_wrapper, fragment, ChooseAuthenticationFragment.TAG)
                    .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Facebook login started by UserUtils.loginFacebook reports through this manager.
        UserUtils.sCallbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 7) {
            // Any other result for request 7 is dropped: the screen stays open and super is not
            // called.
            if (resultCode == Activity.RESULT_OK) {
                val intent = Intent()
                // Extras are copied only when data is non-null; otherwise an empty Intent goes
                // back with RESULT_OK.
                data?.extras?.let { intent.putExtras(it) }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            // Results of requests a fragment started are routed back to it through super, so this
            // branch must keep calling it.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
