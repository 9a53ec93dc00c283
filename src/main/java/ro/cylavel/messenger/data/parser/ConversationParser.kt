/*
 * Turns the server's conversation and message JSON into model objects. Every field is read with an
 * opt call, so a missing field becomes an empty string, 0 or false instead of an error.
 */
package ro.cylavel.messenger.data.parser

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.messenger.data.models.Conversation
import ro.cylavel.messenger.data.models.Message

object ConversationParser {

    /**
     * Reads {"conversations":[{id, subject, name, last_message, date, unread}]}; a bad entry is
     * skipped.
     */
    fun parseConversations(result: String): ArrayList<Conversation> {
        val conversations = ArrayList<Conversation>()
        // Unparseable text and a missing conversations array both return the empty list.
        val items = try {
            JSONObject(result).optJSONArray("conversations")
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        } ?: return conversations
        for (i in 0 until items.length()) {
            // Entries that aren't objects are skipped, so the result can be shorter than the
            // array.
            val item = items.optJSONObject(i) ?: continue
            conversations.add(
                Conversation(
                    item.optLong("id"), item.optString("subject"), item.optString("name"),
                    item.optString("last_message"), item.optString("date"), item.optInt("unread", 0)
                )
            )
        }
        return conversations
    }

    /**
     * Reads the messages of {"conversation":{..., "messages":[{message, date, mine}]}}.
     */
    fun parseMessages(conversation: JSONObject): ArrayList<Message> {
        val messages = ArrayList<Message>()
        // The caller passes an object that is already parsed. Without a messages array the result
        // is empty.
        val items: JSONArray = conversation.optJSONArray("messages") ?: return messages
        for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            // A message without mine counts as one from the other party.
            messages.add(Message(item.optString("message"), item.optString("date"), item.optBoolean("mine", false)))
        }
        return messages
    }
}
