/*
 * Asks the API to give one group member the role "admin". On success it reloads the member list
 * into the caller's state and shows a confirmation; on failure it shows the error.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.model.GroupMember

/** 将群成员设置为管理员，并刷新成员列表展示最新角色。 */
suspend fun setMemberAdmin(
    appState: AppState,
    group: Group,
    member: GroupMember,
    snackbarHostState: SnackbarHostState,
    members: MutableState<List<GroupMember>>
) {
    val r = appState.api.setRole(group.id, member.userId, "admin")
    if (r.isSuccess) {
        // If the reload fails, nothing is reported and the old list stays shown, yet success is
        // still announced.
        appState.api.getMembers(group.id).onSuccess { members.value = it.members }
        snackbarHostState.showSnackbar(I18n.get("groupDetail.setAdminSuccess"))
    }
    r.exceptionOrNull()?.let { snackbarHostState.showSnackbar(I18n.get("groupDetail.setFailed") + "：" + it.toUserMessage()) }
}
