/*
 * Hosts one SubcategoriesFragment under a toolbar that shows the category title and an up arrow.
 * The fragment is created once from the intent extras and added under a fixed tag. When the
 * activity is recreated, the same instance is recovered from the saved Bundle under that tag,
 * which onSaveInstanceState wrote. Other classes can read the toolbar, but only this class sets
 * it. Incoming notifications are ignored.
 */
package ro.cylavel.categories.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.categories.ui.fragments.SubcategoriesFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

class SubcategoriesActivity : BaseActivity() {

    private var mSubcategoriesFragment: SubcategoriesFragment? = null


    /**
     * Set only in init, so it stays null until onCreate has run.
     */
    var toolbar: Toolbar? = null
        private set
    /**
     * Fails with a null-pointer error if the fragment has not yet been created or restored.
     */
    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> =
        arrayListOf(mSubcategoriesFragment!!)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subcategories)
        init(savedInstanceState)
    }

    private fun init(savedInstanceState: Bundle?) {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        if (toolbar != null) {
            toolbar!!.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
            toolbar!!.title = getString(R.string.category)
            setSupportActionBar(toolbar)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (savedInstanceState != null) {
            // Gets back the instance that putFragment stored below; if the key is missing, this
            // returns null.
            mSubcategoriesFragment = supportFragmentManager.getFragment(savedInstanceState, "subcategories_fragment") as SubcategoriesFragment?
        } else {
            mSubcategoriesFragment = SubcategoriesFragment()
            // The launch extras become the fragment's arguments.
            mSubcategoriesFragment!!.arguments = intent.extras
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.subcategories_wrapper, mSubcategoriesFragment!!, "subcategories_fragment")
                    .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mSubcategoriesFragment != null) {
            supportFragmentManager.putFragment(outState, "subcategories_fragment", mSubcategoriesFragment!!)
            // Gives the fragment a chance to add its own state to the same Bundle.
            mSubcategoriesFragment!!.onSaveInstanceState(outState)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {

    }
}
