/*
 * Shows the users stored on the passed ad as inflated rows and lets the owner message or remove
 * each one through the API. Every server reply goes through ResultCallback, which shows a toast
 * unless the status is done and only then runs its block. Each removal edits the ad's own favUsers
 * list, redraws all rows and resets the activity result, so the caller gets the list as it stands
 * when the screen closes.
 */
package ro.cylavel.favusers.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.favusers.data.models.FavUser
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.network.ImageLoaderUtils
import ro.cylavel.utilities.views.transforms.CircleTransform

/**
 * The users who saved one of my ads (extra "ad"): send one a message or remove one from the list.
 * The remaining users go back as users_saved_ad with the ad_id.
 */
class FavUsersActivity : BaseActivity() {

    private lateinit var ad: Ad
    private lateinit var usersList: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav_users)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle(R.string.fav_users_title)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without an Ad extra the screen finishes at once and the lateinit fields stay unset.
        val extraAd = intent.extras?.getSerializable("ad") as Ad?
        if (extraAd == null) {
            finish()
            return
        }
        ad = extraAd
        usersList = findViewById(R.id.fav_users_list)
        showUsers()
    }

    private fun showUsers() {
        // Rows are rebuilt from scratch, so clearing first keeps a redraw after a removal from
        // doubling the list.
        usersList.removeAllViews()
        for (user in ad.favUsers) {
            val row = LayoutInflater.from(this).inflate(R.layout.fav_user_item, usersList, false)
            ImageLoaderUtils.loadImage(this, user.accountImage, row.findViewById<ImageView>(R.id.account_image), true, CircleTransform(), null, R.drawable.account)
            row.findViewById<TextView>(R.id.name).text = user.name
            row.findViewById<TextView>(R.id.send_message).setOnClickListener { askMessage(user) }
            row.findViewById<TextView>(R.id.remove).setOnClickListener { removeUser(user) }
            usersList.addView(row)
        }
    }

    private fun askMessage(user: FavUser) {
        val input = EditText(this)
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(getString(R.string.fav_users_message_title, user.name))
            .setView(input)
            .setPositiveButton(R.string.send) { _, _ ->
                val params = HashMap<String, String>()
                // The text is read when Send is pressed, not when the dialog opens.
                params["message"] = input.text.toString()
                params["ad_id"] = ad.id
                // The request names the user by id and carries this ad's id; the success toast
                // shows the server's message, or successSendEmail when that message is empty.
                App.mApiInstance.sendMessageFavUser(user.id, params, ResultCallback { showMessage(it, R.string.successSendEmail) })
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun removeUser(user: FavUser) {
        App.mApiInstance.disableFavUser(user.id, ResultCallback {
            // The user leaves the local list only after the server answers with status done.
            ad.favUsers.remove(user)
            showUsers()
            // The result is set again on each removal, so it carries the latest remaining users,
            // with the ad id as a Long.
            setResult(Activity.RESULT_OK, Intent().putExtra("ad_id", ad.id.toLong()).putExtra("users_saved_ad", ad.favUsers))
            showMessage(it, R.string.fav_user_removed)
        })
    }

    private fun showMessage(message: String, defaultMessage: Int) {
        // An empty server message falls back to the given string resource.
        Toast.makeText(this, message.ifEmpty { getString(defaultMessage) }, Toast.LENGTH_SHORT).show()
    }

    /**
     * Calls onDone with the reply's message when its status is "done", else shows the error.
     */
    private inner class ResultCallback(private val onDone: (String) -> Unit) : GenericCallback<String> {
        override fun success(result: String) {
            // A reply that is not JSON becomes an empty object, and its status is then not done,
            // so the error toast is shown.
            val json = try { JSONObject(result) } catch (e: Exception) { JSONObject() }
            if (json.optString("status") == "done") {
                onDone(json.optString("message"))
            } else {
                showMessage(json.optString("message"), R.string.error)
            }
        }

        override fun failure(error: Exception) {
            // The exception is not shown; a failed call gets the generic error text.
            showMessage("", R.string.error)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationKey: String?) {
    }

    /**
     * This screen hosts no fragments.
     */
    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> = ArrayList()
}
