/*
 * Binds one group member to a ban callback so it can run with no arguments.
 */
package im.hermes.client.ui

import im.hermes.client.model.GroupMember

class BanMemberAction(
    private val onBanMember: (GroupMember) -> Unit,
    private val member: GroupMember,
) : () -> Unit {
    override fun invoke() {
        onBanMember(member)
    }
}
