/*
 * Lists received conversations by setting the request type to "received".
 */
package ro.cylavel.messenger.ui.fragments

/**
 * The conversations of messages the user received.
 */
class ReceivedMessagesFragment : BaseConversationsFragment() {
    override val messageType = "received"
}
