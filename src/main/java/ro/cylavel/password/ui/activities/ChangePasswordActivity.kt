/*
 * Screen that hosts the password form through FragmentHostActivity and adds a done item to the
 * toolbar.
 */
package ro.cylavel.password.ui.activities

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import ro.cylavel.R
import ro.cylavel.ads.ui.activities.FragmentHostActivity
import ro.cylavel.password.ui.fragments.ChangePasswordFragment

/**
 * Hosts ChangePasswordFragment; the toolbar's done item is handed to the fragment, which submits.
 */
class ChangePasswordActivity : FragmentHostActivity() {

    override fun createFragment(): Fragment = ChangePasswordFragment()

    override fun getFragmentTag(): String = ChangePasswordFragment.TAG

    override fun getTitleRes(): Int = R.string.changePassword

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    /**
     * Precedence reads (not home && fragment handled) || super. Up always goes to super; any other
     * item reaches super only when mFragment is null or returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        item.itemId != android.R.id.home && mFragment?.onOptionsItemSelected(item) == true
                || super.onOptionsItemSelected(item)
}
