/*
 * Binds a member row's click to opening the dropdown for that member, gated by the caller's role
 * and by who the member is.
 */
package im.hermes.client.ui

import im.hermes.client.model.GroupMember

private class MemberMenuAction(
    private val isAdminOrOwner: Boolean,
    private val member: GroupMember,
    private val currentUserId: Long,
    private val onDropdownOpen: (GroupMember) -> Unit
) : () -> Unit {
    override fun invoke() {
        // 仅管理员/群主可对其他成员打开成员菜单；点击自己或普通成员点击时无操作
        if (isAdminOrOwner && member.userId != currentUserId) {
            onDropdownOpen(member)
        }
    }
}
