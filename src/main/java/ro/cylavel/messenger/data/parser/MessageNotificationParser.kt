/*
 * Builds a MessageNotification from a push payload. The messageType value names a second key, and
 * that key's integer is the message count. If any key is missing or has the wrong type, the stack
 * trace is printed and null is returned.
 */
package ro.cylavel.messenger.data.parser

import org.json.JSONException
import org.json.JSONObject

import ro.cylavel.messenger.data.models.MessageNotification

object MessageNotificationParser {

    fun parseMessageNotification(data: JSONObject): MessageNotification? {
        try {
            val messageType = data.getString("messageType")
            val conversationId = data.getLong("conversation_id")
            val numberOfMessages = data.getInt(messageType)

            return MessageNotification(conversationId, messageType, numberOfMessages)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        return null
    }
}
