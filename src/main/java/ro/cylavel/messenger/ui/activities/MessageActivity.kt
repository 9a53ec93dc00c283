/*
 * Runs in two modes, chosen by the conversation_id extra. With an id it loads the conversation,
 * fills the adapter, marks the conversation read both locally and on the server, and lets the user
 * reply or delete. After a reply is accepted, the whole conversation is loaded again. Without an
 * id it hosts MessagesFragment and forwards new-message pushes to it. Every later method checks
 * whether conversationId is null to know which mode it is in.
 */
package ro.cylavel.messenger.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.messenger.data.parser.ConversationParser
import ro.cylavel.messenger.data.repository.MessageNotificationRepository
import ro.cylavel.messenger.ui.adapters.MessagesAdapter
import ro.cylavel.messenger.ui.fragments.MessagesFragment
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.KeyEvent
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * Shows one conversation (extra conversation_id), where the user reads, answers or deletes it.
 * Opened without a conversation (a link to the messages) it shows the messages tabs, with the
 * extras as their arguments.
 */
class MessageActivity : BaseActivity() {

    private var conversationId: String? = null
    private var messagesFragment: MessagesFragment? = null
    private val messagesAdapter = MessagesAdapter()
    /**
     * Filled from the loaded conversation and sent with each reply. It stays empty until a load
     * succeeds.
     */
    private var adId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty extra counts as missing, so the activity opens in list mode.
        conversationId = intent.getStringExtra("conversation_id")?.takeIf { it.isNotEmpty() }
        if (conversationId.isNullOrEmpty()) {
            setContentView(R.layout.activity_messages)
            // After recreation the restored fragment is reused and kept for pushes. Only a first
            // start builds a fragment from the extras.
            messagesFragment = supportFragmentManager.findFragmentByTag(MessagesFragment.TAG) as MessagesFragment?
            if (messagesFragment == null) {
                messagesFragment = MessagesFragment().also {
                    it.arguments = intent.extras
                    supportFragmentManager.beginTransaction()
                        .add(R.id.messages_wrapper, it, MessagesFragment.TAG).commit()
                }
            }
            // List mode stops here, so no toolbar, adapter or reply button is set up.
            return
        }
        setContentView(R.layout.activity_message)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.messages)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val list = findViewById<RecyclerView>(R.id.messages_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = messagesAdapter
        findViewById<View>(R.id.send_button).setOnClickListener { sendReply() }
        // Loads once on creation; replies and pushes trigger later reloads.
        loadConversation()
    }

    private fun loadConversation() {
        // There is nothing to load in list mode.
        val id = conversationId ?: return
        App.mApiInstance.getConversation(id, object : GenericCallback<String> {
            override fun success(result: String) {
                try {
                    // getJSONObject throws when conversation is missing, which leads to the error
                    // toast.
                    val conversation = JSONObject(result).getJSONObject("conversation")
                    adId = conversation.optString("ad_id")
                    supportActionBar?.title = conversation.optString("subject")
                    supportActionBar?.subtitle = conversation.optString("name")
                    messagesAdapter.setAll(ConversationParser.parseMessages(conversation))
                    // Scrolls to the last item of the list.
                    findViewById<RecyclerView>(R.id.messages_list).scrollToPosition(messagesAdapter.itemCount - 1)
                    // Marking read happens only after a successful load, so a failed load leaves
                    // the unread row in place.
                    markRead(id)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(this@MessageActivity, R.string.error, Toast.LENGTH_SHORT).show()
                }
            }

            override fun failure(error: Exception) {
                Toast.makeText(this@MessageActivity, R.string.error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun markRead(id: String) {
        // A non-numeric id skips the local delete, but the badge event and the server call are
        // still sent.
        id.toLongOrNull()?.let {
            MessageNotificationRepository.MessageNotificationRepositoryFactory.builder().build()
                .deleteWhereConversationId(it)
        }
        // Posted so that badge views recount after the local row is gone.
        BusProvider.postOnUI(KeyEvent("update_notifications_badges"))
        // The reply to the read call is ignored whether it succeeds or fails.
        App.mApiInstance.modifyConversation(id, "read", object : GenericCallback<String> {
            override fun success(result: String) {}
            override fun failure(error: Exception) {}
        })
    }

    private fun sendReply() {
        val id = conversationId ?: return
        val input = findViewById<EditText>(R.id.message_input)
        // The text is trimmed, so input that is blank or only spaces sends nothing.
        val message = input.text.toString().trim()
        if (message.isEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        params["conversation_id"] = id
        params["ad_id"] = adId
        // A user with no stored email sends an empty string.
        params["email"] = UserUtils.getUserEmail().orEmpty()
        params["message"] = message
        App.mApiInstance.sendMessage(params, object : GenericCallback<String> {
            override fun success(result: String) {
                // An unparseable reply becomes an empty object, which is then treated as a
                // failure.
                val json = try {
                    JSONObject(result)
                } catch (e: JSONException) {
                    JSONObject()
                }
                // On success the input is cleared and the conversation reloaded. The reload shows
                // the new message from the server and marks the conversation read again.
                if (json.optString("status") == "done") {
                    input.setText("")
                    loadConversation()
                } else {
                    // Shows the server's message_error text, which is empty when that field is
                    // missing.
                    Toast.makeText(this@MessageActivity, json.optString("message_error"), Toast.LENGTH_SHORT).show()
                }
            }

            override fun failure(error: Exception) {
                Toast.makeText(this@MessageActivity, R.string.error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun deleteConversation() {
        val id = conversationId ?: return
        App.mApiInstance.modifyConversation(id, "delete", object : GenericCallback<String> {
            override fun success(result: String) {
                // Any successful call closes the screen, whatever the reply body says.
                finish()
            }

            override fun failure(error: Exception) {
                Toast.makeText(this@MessageActivity, R.string.error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Delete is offered only in conversation mode.
        if (conversationId != null) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete_conversation)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            MENU_DELETE -> deleteConversation()
            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled items report the event as consumed.
        return true
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {
        // Other push types are ignored. In conversation mode the whole conversation reloads; in
        // list mode the fragment handles the push.
        if (notificationType == "send_message") {
            if (conversationId != null) loadConversation() else messagesFragment?.applyNotification(remoteMessage, notificationType)
        }
    }

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> =
        messagesFragment?.let { arrayListOf<BaseFragment>(it) } ?: ArrayList()

    companion object {
        // Id of the delete menu item, matched in onOptionsItemSelected.
        private const val MENU_DELETE = 1
    }
}
