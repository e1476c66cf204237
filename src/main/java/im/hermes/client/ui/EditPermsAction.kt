/*
 * Binds one group member to the edit-permissions callback so it can run with no arguments.
 */
package im.hermes.client.ui

import im.hermes.client.model.GroupMember

class EditPermsAction(
    private val onEditPerms: (GroupMember) -> Unit,
    private val member: GroupMember,
) : () -> Unit {
    override fun invoke() {
        onEditPerms(member)
    }
}
