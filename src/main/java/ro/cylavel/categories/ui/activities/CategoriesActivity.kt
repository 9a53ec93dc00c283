/*
 * Hosts a single CategoriesFragment under a toolbar with an up arrow, and keeps that one fragment
 * instance when the activity is recreated. On first creation it builds the fragment from the
 * launching intent's extras and adds it under a fixed tag. After recreation it gets the same
 * instance back from the saved Bundle, where onSaveInstanceState stored it under the same key.
 * Notifications arrive here but are ignored.
 */
package ro.cylavel.categories.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.categories.ui.fragments.CategoriesFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

class CategoriesActivity : BaseActivity() {

    private var mToolbar: Toolbar? = null
    private var mCategoryFragment: CategoriesFragment? = null

    /**
     * Throws if called before init has set the fragment.
     */
    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> =
        arrayListOf<BaseFragment>(mCategoryFragment!!)

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        init(savedInstanceState)
    }

    private fun init(savedInstanceState: Bundle?) {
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
            // This key must match the one written in onSaveInstanceState, or the lookup returns
            // null.
            mCategoryFragment = supportFragmentManager.getFragment(savedInstanceState, "categories_fragment") as CategoriesFragment?
        } else {
            mCategoryFragment = CategoriesFragment()
            // The fragment reads the activity's launch extras as its own arguments.
            mCategoryFragment!!.arguments = intent.extras
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.categories_wrapper, mCategoryFragment!!, "categories_fragment")
                    .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mCategoryFragment != null) {
            supportFragmentManager.putFragment(outState, "categories_fragment", mCategoryFragment!!)
            // Also lets the fragment write its own state into the same Bundle.
            mCategoryFragment!!.onSaveInstanceState(outState)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            // The toolbar's up arrow works like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
