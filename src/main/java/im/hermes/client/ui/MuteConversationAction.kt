/*
 * Flips a conversation's mute flag on the server, reloads the conversation list, and reports the
 * result in a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/** Toggle mute for a conversation on the server and reload conversations. */
suspend fun muteConversationAction(
    appState: AppState, cid: Long, convMuted: Boolean,
    snackbarHostState: SnackbarHostState
) {
    appState.api.muteConversation(cid, !convMuted).onSuccess {
        appState.loadConversations()
        // convMuted holds the state before the call, so true selects the unmuted message.
        snackbarHostState.showSnackbar(I18n.get(if (convMuted) "userProfile.unmuted" else "userProfile.muted"))
    }.onFailure { e -> snackbarHostState.showSnackbar(e.toUserMessage()) }
}
