/*
 * Shared list screen for the user's conversations; a subclass only supplies messageType, which is
 * sent as the "type" parameter of getConversations. The list reloads on every onResume, on a swipe
 * and on a "send_message" notification. Each load parses the JSON with ConversationParser,
 * replaces the adapter contents and updates the progress, refresh and empty views. A row counts as
 * unread when it has unread messages or a stored notification, and a tap on it opens
 * MessageActivity.
 */
package ro.cylavel.messenger.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.messenger.data.parser.ConversationParser
import ro.cylavel.messenger.data.repository.MessageNotificationRepository
import ro.cylavel.messenger.ui.activities.MessageActivity
import ro.cylavel.messenger.ui.adapters.ConversationsAdapter
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * A list of the user's conversations of one type (received or sent); a row opens the
 * conversation.
 */
abstract class BaseConversationsFragment : BaseFragment() {

    protected abstract val messageType: String

    /**
     * Built once per fragment instance and queried on every bind through the adapter's isUnread
     * lambda.
     */
    private val messageNotificationRepository =
        MessageNotificationRepository.MessageNotificationRepositoryFactory.builder().build()
    private lateinit var adapter: ConversationsAdapter
    /**
     * These views are filled in onCreateView and kept nullable, so the load callbacks reach them
     * only through ?.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var progressBar: ProgressBar? = null
    private var emptyMessage: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_conversations, container, false)
        adapter = ConversationsAdapter(
            { it.unread > 0 || messageNotificationRepository.hasNotification(it.id) },
            { openConversation(it.id) }
        )
        val list = rootView.findViewById<RecyclerView>(R.id.conversations_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        progressBar = rootView.findViewById(R.id.progressBar)
        emptyMessage = rootView.findViewById(R.id.no_conversations)
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener { loadConversations() }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reloading here also refreshes the list when the user comes back from an opened
        // conversation.
        loadConversations()
    }

    private fun loadConversations() {
        val params = HashMap<String, String>()
        params["type"] = messageType
        App.mApiInstance.getConversations(params, object : GenericCallback<String> {
            override fun success(result: String) {
                // The answer can arrive after the fragment has been removed; in that case the
                // adapter and views are left alone.
                if (!isAdded) return
                val conversations = ConversationParser.parseConversations(result)
                adapter.setAll(conversations)
                progressBar?.visibility = View.GONE
                swipeRefreshLayout?.isRefreshing = false
                // The empty text follows the latest parse, so a list that a reload has emptied
                // shows it again.
                emptyMessage?.visibility = if (conversations.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun failure(error: Exception) {
                progressBar?.visibility = View.GONE
                swipeRefreshLayout?.isRefreshing = false
            }
        })
    }

    private fun openConversation(conversationId: Long) {
        val intent = Intent(context, MessageActivity::class.java)
        // The id is sent as a string, not as a Long, under "conversation_id".
        intent.putExtra("conversation_id", conversationId.toString())
        startActivity(intent)
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {
        // Other notification types leave the list as it is.
        if (isAdded && notificationType == "send_message") {
            loadConversations()
        }
    }
}
