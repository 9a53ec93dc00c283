/*
 * Wraps the Room DAO for the unread counts kept per conversation; each call runs its query
 * directly and returns the result. Instances come only from the nested factory, and its build
 * creates a new repository each time.
 */
package ro.cylavel.messenger.data.repository

import ro.cylavel.utilities.data.local.DatabaseProvider

/**
 * Unread message counts per conversation, stored from the new-message pushes.
 */
class MessageNotificationRepository private constructor() {

    /**
     * Fetched from DatabaseProvider once per repository instance.
     */
    private val messageNotificationDao = DatabaseProvider.database().messageNotificationDao()

    /**
     * The number of conversations of the type ("received" or "sent") with unread messages.
     */
    fun countMessageNotificationForType(type: String): Int = messageNotificationDao.countWhereType(type)

    fun countAll(): Int = messageNotificationDao.countAll()

    /**
     * True when a row exists for the conversation.
     */
    fun hasNotification(conversationId: Long): Boolean =
        messageNotificationDao.countWhereConversationId(conversationId) > 0

    /**
     * Called once the conversation has been read.
     */
    fun deleteWhereConversationId(conversationId: Long) {
        messageNotificationDao.deleteWhereConversationId(conversationId)
    }

    class MessageNotificationRepositoryFactory private constructor() {
        fun build(): MessageNotificationRepository = MessageNotificationRepository()

        companion object {
            fun builder(): MessageNotificationRepositoryFactory = MessageNotificationRepositoryFactory()
        }
    }
}
