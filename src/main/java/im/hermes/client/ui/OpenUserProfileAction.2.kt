package im.hermes.client.ui

import im.hermes.client.model.IncomingContact

/**
 * Zero-argument callback that opens the profile for incoming.userId.
 */
class OpenUserProfileAction(
    private val onOpenUserProfile: (userId: Long) -> Unit, private val incoming: IncomingContact
) : () -> Unit {
    override fun invoke() {
        onOpenUserProfile(incoming.userId)
    }
}
