/*
 * Creates a channel with the given name and reports the outcome in a snackbar: the failure text
 * carries the error's user message, while success reloads conversations and confirms with the
 * channel name.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import kotlinx.coroutines.CoroutineScope

class CreateChannelCoroutine(
    private val appState: AppState,
    private val name: String,
    private val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        val channel = appState.api.createChannel(name)
        channel.onFailure { e ->
            snackbarHostState.showSnackbar(
                I18n.get("conversations.createChannelFailed").replace("{msg}", e.toUserMessage())
            )
        }.onSuccess {
            // Runs before showSnackbar, which suspends until dismissed, so the refresh is not
            // delayed by the snackbar.
            appState.loadConversations()
            snackbarHostState.showSnackbar(
                I18n.get("conversations.channelCreated").replace("{name}", name)
            )
        }
    }
}
