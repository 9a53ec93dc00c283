/*
 * Screen that lists notification settings as switches and saves them. On start it fetches the
 * settings and fills a list shared with the switch adapter. A switch change that differs from the
 * stored state updates that entry and sends the whole set again. Load or save failures and
 * unparsable load answers show an error toast; a save answer with a non-empty "message" shows that
 * message.
 */
package ro.cylavel.settings.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.fields.data.models.Value
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.adapters.RecyclerSwitchListAdapter
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.interfaces.OnItemTouchListener

/**
 * Push notification settings: one switch per setting from new-notifications-settings
 * ({"status":"success","data":[{"name","label","value":0|1}]}); each change saves every
 * setting as key=1|0 to save-new-notifications-settings.
 */
class NotificationsSettingsActivity : BaseActivity() {

    /**
     * The same list object is handed to the adapter and later cleared and refilled in place, never
     * replaced.
     */
    private val settings = ArrayList<Value>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.primary, null))
        toolbar?.title = getString(R.string.notifications_settings)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without the list view in the layout the screen stops here and loads nothing.
        val list: RecyclerView = findViewById(R.id.notifications_settings_list) ?: return
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = RecyclerSwitchListAdapter(settings, object : OnItemTouchListener {
            override fun onItemClick(view: View?, position: Int) {}

            override fun onItemClick(view: View?, position: Int, isChecked: Boolean) {
                // Binding a row also reports its state; only a real change is saved.
                val setting = settings.getOrNull(position) ?: return
                if (setting.isSelected() != isChecked) {
                    setting.setSelected(isChecked)
                    saveSettings()
                }
            }
        })
        loadSettings(list)
    }

    /**
     * A null body becomes an empty string, which JSONObject rejects with JSONException. That
     * exception, or a missing "data", "name" or "label", ends in the error toast.
     */
    private fun loadSettings(list: RecyclerView) {
        App.mApiInstance.loadNotificationsSettings(HashMap(), object : GenericCallback<String> {
            override fun success(result: String?) {
                try {
                    val items = JSONObject(result ?: "").getJSONArray("data")
                    settings.clear()
                    for (i in 0 until items.length()) {
                        val item = items.getJSONObject(i)
                        // optInt gives 0 for a missing or non-numeric "value", so such a setting
                        // starts switched off; only exactly 1 turns it on.
                        settings.add(Value(item.getString("name"), item.getString("label"), "notification", item.optInt("value") == 1))
                    }
                    // Needed because the list was refilled in place after the adapter was created
                    // with it.
                    list.adapter?.notifyDataSetChanged()
                } catch (e: JSONException) {
                    Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show()
                }
            }

            override fun failure(error: Exception?) {
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun saveSettings() {
        val params = HashMap<String, String>()
        // Every setting is sent, not just the changed one, keyed by each entry's value. For
        // example, two settings with the first switched on send {first: "1", second: "0"}.
        settings.forEach { params[it.value] = if (it.isSelected()) "1" else "0" }
        App.mApiInstance.saveNotificationsSettings(params, object : GenericCallback<String> {
            override fun success(result: String?) {
                // A null or non-JSON body, or one with no "message", gives an empty message and no
                // toast.
                val message = try { JSONObject(result ?: "").optString("message") } catch (e: JSONException) { "" }
                if (message.isNotEmpty()) Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show()
            }

            override fun failure(error: Exception?) {
                Toast.makeText(App.getAppContext(), R.string.error, Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> = ArrayList()

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}
}
