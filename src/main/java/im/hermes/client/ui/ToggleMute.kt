/*
 * Sends the opposite of the caller's mute flag for the group's conversation. It then reloads
 * conversations on success, or shows the error message on failure.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.model.Group

/** 切换当前群聊的免打扰状态，并在成功后刷新本地会话列表。 */
suspend fun toggleMute(
    appState: AppState,
    group: Group,
    isMuted: Boolean,
    snackbarHostState: SnackbarHostState
) {
    val r = appState.api.muteConversation(group.convId, !isMuted)
    if (r.isSuccess) appState.loadConversations()
    r.exceptionOrNull()?.let { snackbarHostState.showSnackbar(it.toUserMessage()) }
}
