package ro.cylavel.messenger.data.models

/**
 * A row of the conversations list: the ad it is about, the other party and the last message.
 */
class Conversation(
    val id: Long,
    val subject: String,
    val name: String,
    val lastMessage: String,
    val date: String,
    val unread: Int
)

/**
 * One message of a conversation; mine tells the user's own messages from the other party's.
 */
class Message(val message: String, val date: String, val mine: Boolean)
