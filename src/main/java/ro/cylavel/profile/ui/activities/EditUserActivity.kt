/*
 * Screen that hosts EditUserFragment under the tag of FlavourBaseEditUserFragment and adds a done
 * item to the toolbar.
 */
package ro.cylavel.profile.ui.activities

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import ro.cylavel.R
import ro.cylavel.ads.ui.activities.FragmentHostActivity
import ro.cylavel.profile.ui.fragments.EditUserFragment
import ro.cylavel.profile.ui.fragments.FlavourBaseEditUserFragment

/**
 * Hosts the profile form; the toolbar's done item is handed to the fragment, which saves.
 */
class EditUserActivity : FragmentHostActivity() {

    override fun createFragment(): Fragment = EditUserFragment()

    /**
     * EditUserFragment extends FlavourBaseEditUserFragment, so the base class's tag names it.
     */
    override fun getFragmentTag(): String = FlavourBaseEditUserFragment.TAG

    override fun getTitleRes(): Int = R.string.edit_profile

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    /**
     * Up always reaches super; any other item goes to mFragment first and reaches super only when
     * mFragment is null or returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        item.itemId != android.R.id.home && mFragment?.onOptionsItemSelected(item) == true
                || super.onOptionsItemSelected(item)
}
