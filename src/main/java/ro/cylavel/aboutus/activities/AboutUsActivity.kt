/*
 * Shows a screen with a toolbar that has an up arrow and a line with the installed version name.
 * Tapping the up arrow goes back, the same as the back key.
 */
package ro.cylavel.aboutus.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import ro.cylavel.R

/**
 * About the app: what it is and the installed version.
 */
class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The safe calls let the screen still open if the layout has no toolbar; the title and the
        // up arrow are then simply skipped.
        toolbar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        toolbar?.title = getString(R.string.about_us)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Reads the version of this same package, so the version always describes the running
        // install; versionName can be null, and it is then formatted as the string "null".
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.about_version)?.text = getString(R.string.about_us_version, version)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
