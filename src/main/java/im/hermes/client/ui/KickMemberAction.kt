/*
 * Binds one group member to a kick callback so it can run with no arguments.
 */
package im.hermes.client.ui

import im.hermes.client.model.GroupMember

class KickMemberAction(
    private val onKickMember: (GroupMember) -> Unit,
    private val member: GroupMember,
) : () -> Unit {
    override fun invoke() {
        onKickMember(member)
    }
}
