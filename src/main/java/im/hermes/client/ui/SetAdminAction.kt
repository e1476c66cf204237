/*
 * Binds one group member to the set-admin callback so it can run with no arguments.
 */
package im.hermes.client.ui

import im.hermes.client.model.GroupMember

class SetAdminAction(
    private val onSetAdmin: (GroupMember) -> Unit,
    private val member: GroupMember,
) : () -> Unit {
    override fun invoke() {
        onSetAdmin(member)
    }
}
