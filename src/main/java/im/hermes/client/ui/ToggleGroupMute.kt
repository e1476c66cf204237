/*
 * Flips a group conversation's mute setting through the API; on success it reloads conversations
 * and shows a muted or unmuted message, and on failure it shows the error's user message.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

internal suspend fun toggleGroupMute(
    appState: AppState,
    group: Group,
    isMuted: Boolean,
    snackbarHostState: SnackbarHostState,
) {
    appState.api.muteConversation(group.convId, !isMuted)
        .onSuccess {
            appState.loadConversations()
            // isMuted holds the state before the toggle, so true reports "unmuted".
            snackbarHostState.showSnackbar(
                I18n.get(if (isMuted) "groupMenu.unmuted" else "groupMenu.muted")
            )
        }
        .onFailure { e ->
            snackbarHostState.showSnackbar(e.toUserMessage())
        }
}
