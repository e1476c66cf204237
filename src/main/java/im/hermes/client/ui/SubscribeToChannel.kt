/*
 * Subscribes to the given channel and mirrors success into isSubscribed, which fetchChannelInfo
 * resets to false.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Channel

suspend fun subscribeToChannel(appState: AppState, channel: Channel, error: MutableState<String>, isSubscribed: MutableState<Boolean>, statusMsg: MutableState<String>) {
    error.value = ""
    appState.api.subscribeChannel(channel.id)
        .onSuccess { isSubscribed.value = true; statusMsg.value = I18n.get("channel.subscribed").replace("{n}", channel.name) }
        .onFailure { error.value = I18n.get("channel.subscribeFailed").replace("{n}", it.message.toString()) }
}
