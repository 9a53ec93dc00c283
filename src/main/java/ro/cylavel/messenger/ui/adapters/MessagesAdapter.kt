/*
 * Binds a conversation's messages for a RecyclerView; setAll replaces the whole list and redraws
 * it. Each row is styled from message.mine: the user's own messages sit at the end in white text
 * on the primary background, and the others sit at the start in black on a white bordered one.
 */
package ro.cylavel.messenger.ui.adapters

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ro.cylavel.R
import ro.cylavel.messenger.data.models.Message

/**
 * The messages of a conversation; the user's own are aligned to the end.
 */
class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.ViewHolder>() {

    private val messages = ArrayList<Message>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val message: TextView = view.findViewById(R.id.message)
        val date: TextView = view.findViewById(R.id.date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.message_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messages[position]
        holder.message.text = message.message
        holder.date.text = message.date
        (holder.itemView as LinearLayout).gravity = if (message.mine) Gravity.END else Gravity.START
        // Color and background are set in both branches, because a reused holder still carries the
        // previous row's styling.
        holder.message.setTextColor(holder.itemView.resources.getColor(if (message.mine) R.color.white else R.color.black, null))
        holder.message.setBackgroundResource(
            if (message.mine) R.drawable.rounded_background_primary else R.drawable.rounded_background_white_border_gray
        )
    }

    override fun getItemCount(): Int = messages.size

    fun setAll(items: List<Message>) {
        messages.clear()
        messages.addAll(items)
        notifyDataSetChanged()
    }
}
