/*
 * Runs a single conversation-clear API call for a group, addressed by its convId rather than its
 * group id, and shows the result as a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

/**
 * 清空当前群聊的聊天记录。
 *
 * 以 "me" 清空当前用户侧的聊天记录；
 * 成功后显示 snackbar 提示；失败则以 snackbar 显示错误信息。
 */
suspend fun clearHistory(
    appState: AppState,
    group: Group,
    snackbarHostState: SnackbarHostState,
) {
    // "me"：清空当前登录用户在该会话的消息历史
    appState.api.clearConversation(group.convId, "me")
        .onSuccess {
            // showSnackbar suspends until the snackbar is dismissed, so clearHistory returns only
            // after that.
            snackbarHostState.showSnackbar(I18n.get("groupMenu.historyCleared"))
        }.onFailure { e ->
            snackbarHostState.showSnackbar(e.toUserMessage())
        }
}
