/*
 * Adapter that forwards its arguments to addMemberById, so any member-list change or snackbar
 * comes from that function.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import im.hermes.client.AppState
import im.hermes.client.model.Group
import im.hermes.client.model.GroupMember

/**
 * 确认添加成员：按输入的用户 ID 发起添加（行为同 addMemberById）。
 *
 * @param addMemberUserId 目标用户 ID。
 */
suspend fun submitAddMember(
    addMemberUserId: Long,
    appState: AppState,
    group: Group,
    members: MutableState<List<GroupMember>>,
    snackbarHostState: SnackbarHostState,
) {
    // The argument order differs from this function's: snackbarHostState and members come before
    // the user id.
    addMemberById(
        appState,
        group,
        snackbarHostState,
        members,
        addMemberUserId,
    )
}
