/*
 * Binds conversation rows for a RecyclerView from a list that the owner replaces wholesale with
 * setAll. The owner supplies, as lambdas, both whether a row counts as unread and what a tap does,
 * so the adapter holds no rule of its own for either.
 */
package ro.cylavel.messenger.ui.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.R
import ro.cylavel.messenger.data.models.Conversation

/**
 * Conversation rows; unread ones are drawn in bold with their count.
 */
class ConversationsAdapter(
    private val isUnread: (Conversation) -> Boolean,
    private val onClick: (Conversation) -> Unit
) : RecyclerView.Adapter<ConversationsAdapter.ViewHolder>() {

    /**
     * setAll copies the references into this list, so the caller's list is never kept.
     */
    private val conversations = ArrayList<Conversation>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val subject: TextView = view.findViewById(R.id.subject)
        val lastMessage: TextView = view.findViewById(R.id.last_message)
        val date: TextView = view.findViewById(R.id.date)
        val unread: TextView = view.findViewById(R.id.unread)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.conversation_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val conversation = conversations[position]
        holder.name.text = conversation.name
        holder.subject.text = conversation.subject
        holder.lastMessage.text = conversation.lastMessage
        holder.date.text = conversation.date
        val unread = isUnread(conversation)
        holder.name.setTypeface(null, if (unread) Typeface.BOLD else Typeface.NORMAL)
        // The badge needs both conditions. A row that isUnread marks as unread but whose count is
        // 0, for example one with a pending notification, gets a bold name and no badge.
        holder.unread.visibility = if (unread && conversation.unread > 0) View.VISIBLE else View.GONE
        holder.unread.text = conversation.unread.toString()
        // Holders are reused, so the listener is set again on every bind; it captures this
        // position's conversation.
        holder.itemView.setOnClickListener { onClick(conversation) }
    }

    override fun getItemCount(): Int = conversations.size

    fun setAll(items: List<Conversation>) {
        conversations.clear()
        conversations.addAll(items)
        notifyDataSetChanged()
    }
}
