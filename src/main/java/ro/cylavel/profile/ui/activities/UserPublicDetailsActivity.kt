/*
 * Seller profile screen that sets up a primary-colored toolbar with no title and an Up arrow. On
 * first creation it adds UserPublicDetailsFragment, passing the intent's extras as its arguments.
 */
package ro.cylavel.profile.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.profile.ui.fragments.UserPublicDetailsFragment
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * Public profile of a seller; the "id" extra reaches the fragment as its argument.
 */
class UserPublicDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_public_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        // The title is blanked so the activity's label does not appear over the profile.
        toolbar?.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On recreation the FragmentManager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            val fragment = UserPublicDetailsFragment()
            // The whole extras bundle is passed, so every extra the caller set, "id" included,
            // reaches the fragment.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                    .add(R.id.user_public_details_wrapper, fragment, UserPublicDetailsFragment.TAG)
                    .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up behaves like Back and returns to the previous screen.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> = ArrayList()

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}
}
