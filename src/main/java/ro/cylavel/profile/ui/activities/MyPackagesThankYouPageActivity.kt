/*
 * Thank-you screen shown after a package purchase, with two ways on: create a new ad or go to the
 * user's packages.
 */
package ro.cylavel.profile.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ro.cylavel.R
import ro.cylavel.ads.ui.activities.CreateNewAdActivity

/**
 * Shown after a package purchase succeeds. Each action closes this screen before opening its
 * target.
 */
class MyPackagesThankYouPageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thank_you_page_packages)
        findViewById<View>(R.id.btn_primary)?.setOnClickListener {
            // finish only marks the screen to close; the next line still runs and starts the new
            // screen.
            finish()
            startActivity(Intent(this, CreateNewAdActivity::class.java))
        }
        findViewById<View>(R.id.btn_secondary)?.setOnClickListener {
            finish()
            // CLEAR_TOP brings back a MyPackagesActivity already in the task and closes the
            // screens above it, instead of stacking a second one.
            startActivity(Intent(this, MyPackagesActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }
}
