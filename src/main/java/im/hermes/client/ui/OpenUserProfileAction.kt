package im.hermes.client.ui

import im.hermes.client.model.Message

/**
 * Opens the profile of the message's sender, passing only its senderId.
 */
internal class OpenUserProfileAction(
    private val onOpenUserProfile: (Long) -> Unit,
    private val msg: Message,
) : () -> Unit {
    override fun invoke() {
        onOpenUserProfile(msg.senderId)
    }
}
