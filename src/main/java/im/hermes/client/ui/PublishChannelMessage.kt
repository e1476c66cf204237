/*
 * Publishes the text in messageInput with the chosen messageType to a channel, showing a
 * publishing status while the call runs.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Channel

suspend fun publishChannelMessage(appState: AppState, channel: Channel, error: MutableState<String>, statusMsg: MutableState<String>, messageInput: MutableState<String>, messageType: MutableState<String>) {
    error.value = ""
    statusMsg.value = I18n.get("channel.publishing")
    appState.api.publishMessage(channel.id, messageInput.value, messageType.value)
        .onSuccess { statusMsg.value = I18n.get("channel.publishSuccess").replace("{n}", channel.name); messageInput.value = "" }
        .onFailure { error.value = I18n.get("channel.publishFailed").replace("{n}", it.message.toString()); statusMsg.value = "" }
}
