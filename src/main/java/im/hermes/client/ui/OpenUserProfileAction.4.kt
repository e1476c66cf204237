package im.hermes.client.ui

import im.hermes.client.model.UserProfile

/**
 * Click handler that passes on only the user's id.
 */
private class OpenUserProfileAction(
    private val onOpenUserProfile: (Long) -> Unit,
    private val user: UserProfile
) : () -> Unit {
    override fun invoke() {
        onOpenUserProfile(user.id)
    }
}
