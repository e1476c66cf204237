/*
 * Counterpart of subscribeToChannel: unsubscribes via the API and sets isSubscribed to false on
 * success.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Channel

suspend fun unsubscribeFromChannel(appState: AppState, channel: Channel, error: MutableState<String>, isSubscribed: MutableState<Boolean>, statusMsg: MutableState<String>) {
    // Only the error is cleared up front; the previous status message stays until the call
    // succeeds.
    error.value = ""
    appState.api.unsubscribeChannel(channel.id)
        .onSuccess { isSubscribed.value = false; statusMsg.value = I18n.get("channel.unsubscribed").replace("{n}", channel.name) }
        .onFailure { error.value = I18n.get("channel.unsubscribeFailed").replace("{n}", it.message.toString()) }
}
