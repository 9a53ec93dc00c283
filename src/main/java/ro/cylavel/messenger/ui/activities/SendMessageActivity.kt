/*
 * Screen for writing to the seller of an ad passed in as a serializable extra. onCreate sets up
 * the toolbar, shows the ad title and prefills the sender email from UserUtils. A tap on send
 * hands the inputs and the button to Utils.sendMessage. A successful send closes the screen; a
 * failed one leaves it open with its text intact.
 */
package ro.cylavel.messenger.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.Utils
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * Writes a new message to the seller of the ad in the extra "ad"; the checks and the request are
 * those of Utils.sendMessage.
 */
class SendMessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_message)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.send_message)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without an ad there is no seller to write to, so the screen closes; the return stops
        // onCreate before any input is wired.
        val ad = intent.getSerializableExtra("ad") as Ad?
        if (ad == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.ad_title).text = ad.title
        val emailInput = findViewById<EditText>(R.id.email)
        val messageInput = findViewById<EditText>(R.id.message)
        // orEmpty gives the field an empty string when UserUtils has no email.
        emailInput.setText(UserUtils.getUserEmail().orEmpty())
        val sendButton = findViewById<View>(R.id.send_button)
        sendButton.setOnClickListener {
            Utils.sendMessage(this, ad, emailInput, messageInput, sendButton, object : GenericCallback<Void> {
                override fun success(result: Void?) {
                    finish()
                }

                // On failure the activity stays open, so the user can edit and try again.
                override fun failure(error: Exception?) {}
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}

    /**
     * This screen hosts no fragments, so it reports an empty list.
     */
    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> = ArrayList()
}
