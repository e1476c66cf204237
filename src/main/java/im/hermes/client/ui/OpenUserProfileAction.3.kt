package im.hermes.client.ui

import im.hermes.client.model.GroupMember

/**
 * Passes the member's userId to the profile callback when invoked.
 */
private class OpenUserProfileAction(
    private val onOpenUserProfile: (Long) -> Unit,
    private val member: GroupMember
) : () -> Unit {
    override fun invoke() {
        onOpenUserProfile(member.userId)
    }
}
