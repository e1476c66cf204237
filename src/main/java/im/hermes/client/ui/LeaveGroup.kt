/*
 * Leaves a group by removing a member id through the API, following the same flow as disbanding.
 * The caller owns the confirm and busy flags. Success refreshes the groups and navigates back, and
 * failure shows a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

/**
 * 退出群聊：调用 removeMember(group.id, currentUserId) 移除自己，成功后刷新群列表并返回。
 *
 * 失败时提示 I18n.get("groupDetail.leaveFailed") + "：" + 错误信息，
 * 随后重置 isLeaving 与 showLeaveConfirm。
 */
suspend fun leaveGroup(
    appState: AppState,
    group: Group,
    currentUserId: Long,
    onBack: () -> Unit,
    showLeaveConfirm: MutableState<Boolean>,
    isLeaving: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    // Whichever id is passed as currentUserId is the member removed.
    appState.api.removeMember(group.id, currentUserId)
        .onSuccess {
            showLeaveConfirm.value = false
            isLeaving.value = false
            appState.loadGroups()
            onBack()
        }
        .onFailure { e ->
            // 先提示错误，再重置 isLeaving 与 showLeaveConfirm
            snackbarHostState.showSnackbar(I18n.get("groupDetail.leaveFailed") + "：" + e.toUserMessage())
            // showSnackbar suspends until dismissed, so isLeaving stays true while the error is
            // shown.
            isLeaving.value = false
            showLeaveConfirm.value = false
        }
}
