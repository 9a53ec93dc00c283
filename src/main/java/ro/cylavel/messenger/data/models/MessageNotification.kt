package ro.cylavel.messenger.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Unread messages of one conversation, type being "received" or "sent".
 */
@Entity(tableName = "message_notifications")
data class MessageNotification(
    @PrimaryKey val conversationId: Long,
    val type: String?,
    val count: Int
)
