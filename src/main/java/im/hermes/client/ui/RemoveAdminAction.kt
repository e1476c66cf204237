/*
 * Binds one group member to the remove-admin callback so it can run with no arguments.
 */
package im.hermes.client.ui

import im.hermes.client.model.GroupMember

class RemoveAdminAction(
    private val onRemoveAdmin: (GroupMember) -> Unit,
    private val member: GroupMember,
) : () -> Unit {
    override fun invoke() {
        onRemoveAdmin(member)
    }
}
