package im.hermes.client.ui


/**
 * Opens the profile of a user: a message's senderId, an incoming contact's or a member's userId, a
 * user's id.
 */
internal class OpenUserProfileAction(
    private val onOpenUserProfile: (Long) -> Unit,
    private val userId: Long,
) : () -> Unit {
    override fun invoke() {
        onOpenUserProfile(userId)
    }
}
