/*
 * Shows a SuggestedCategoriesFragment inside this screen's wrapper view, beneath a primary-colored
 * toolbar with an up arrow. Setup runs once from onCreate. The toolbar is first installed as the
 * action bar. The fragment is then either created from the intent extras and added under a fixed
 * tag, or, after recreation, restored from the Bundle where onSaveInstanceState put it under that
 * tag. Notifications reach this screen but do nothing.
 */
package ro.cylavel.categories.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.categories.ui.fragments.SuggestedCategoriesFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

class SuggestedCategoriesActivity : BaseActivity() {

    private var mToolbar: Toolbar? = null

    private var mSuggestedCategoryFragment: SuggestedCategoriesFragment? = null

    /**
     * Relies on init having assigned the fragment, so calls made before that throw.
     */
    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> =
        arrayListOf(mSuggestedCategoryFragment!!)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggested_categories)
        init(savedInstanceState)
    }

    private fun init(savedInstanceState: Bundle?) {
        // The cast requires the layout to contain a Toolbar with this id.
        mToolbar = findViewById<View>(R.id.toolbar) as Toolbar
        if (mToolbar != null) {
            mToolbar!!.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
            mToolbar!!.title = getString(R.string.category)
            setSupportActionBar(mToolbar)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (savedInstanceState != null) {
            // Uses the same tag as onSaveInstanceState; if nothing matches, this returns null.
            mSuggestedCategoryFragment = supportFragmentManager.getFragment(savedInstanceState, "suggested_categories_fragment") as SuggestedCategoriesFragment?
        } else {
            mSuggestedCategoryFragment = SuggestedCategoriesFragment()
            // Passes the launch extras through as the fragment's arguments.
            mSuggestedCategoryFragment!!.arguments = intent.extras
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.suggested_categories_wrapper, mSuggestedCategoryFragment!!, "suggested_categories_fragment")
                    .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mSuggestedCategoryFragment != null) {
            supportFragmentManager.putFragment(outState, "suggested_categories_fragment", mSuggestedCategoryFragment!!)
            // Lets the fragment store its own state in the same Bundle.
            mSuggestedCategoryFragment!!.onSaveInstanceState(outState)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The up arrow acts as back.
        if (itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {

    }
}
