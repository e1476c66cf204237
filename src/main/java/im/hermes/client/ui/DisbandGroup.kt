/*
 * Disbands a group through the API and updates the confirm-dialog and busy flags that the caller
 * owns. On success it reloads the group list and then navigates back. On failure it stays on the
 * screen.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

/**
 * 解散群聊：调用 disbandGroup API，成功后刷新群列表并返回。
 *
 * 失败时提示 I18n.get("groupDetail.disbandFailed") + "：" + 错误信息，
 * 随后重置 isDisbanding 与 showDisbandConfirm。
 */
suspend fun disbandGroup(
    appState: AppState,
    group: Group,
    onBack: () -> Unit,
    showDisbandConfirm: MutableState<Boolean>,
    isDisbanding: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    appState.api.disbandGroup(group.id)
        .onSuccess {
            // Both flags are cleared before the reload and navigation, so the dialog and busy
            // state end at once.
            showDisbandConfirm.value = false
            isDisbanding.value = false
            appState.loadGroups()
            onBack()
        }
        .onFailure { e ->
            // 先提示错误，再重置 isDisbanding 与 showDisbandConfirm
            snackbarHostState.showSnackbar(I18n.get("groupDetail.disbandFailed") + "：" + e.toUserMessage())
            isDisbanding.value = false
            showDisbandConfirm.value = false
        }
}
