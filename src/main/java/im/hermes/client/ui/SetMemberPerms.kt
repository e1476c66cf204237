/*
 * Sends a new permission value for one group member. On success it reloads the member list into
 * the caller's state and confirms; on failure it shows the error.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.model.GroupMember

/** 设置群成员的权限位，并刷新成员列表。 */
suspend fun setMemberPerms(
    appState: AppState,
    group: Group,
    member: GroupMember,
    perms: Int,
    snackbarHostState: SnackbarHostState,
    members: MutableState<List<GroupMember>>
) {
    val r = appState.api.setMemberPerms(group.id, member.userId, perms)
    if (r.isSuccess) {
        // The list is fetched again instead of edited locally, so it shows what the server now
        // holds. A failed fetch is skipped without notice.
        appState.api.getMembers(group.id).onSuccess { members.value = it.members }
        snackbarHostState.showSnackbar(I18n.get("groupDetail.adminPermsUpdated"))
    }
    r.exceptionOrNull()?.let { snackbarHostState.showSnackbar(I18n.get("groupDetail.updateFailed") + "：" + it.toUserMessage()) }
}
