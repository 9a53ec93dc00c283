/*
 * Lists started conversations by setting the request type to "sent".
 */
package ro.cylavel.messenger.ui.fragments

/**
 * The conversations the user started.
 */
class SentMessagesFragment : BaseConversationsFragment() {
    override val messageType = "sent"
}
