/*
 * Creates a channel through the API and reports the outcome in a snackbar. On success the
 * conversation list is reloaded before the confirmation, so the new channel is already listed when
 * the message appears.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

internal suspend fun createChannelAndNotify(
    appState: AppState,
    name: String,
    snackbarHostState: SnackbarHostState,
) {
    appState.api.createChannel(name)
        .onSuccess {
            appState.loadConversations()
            snackbarHostState.showSnackbar(
                I18n.get("conversations.channelCreated").replace("{name}", name),
            )
        }
        .onFailure { e ->
            snackbarHostState.showSnackbar(
                I18n.get("conversations.createChannelFailed").replace("{msg}", e.toUserMessage()),
            )
        }
}
