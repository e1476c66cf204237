/*
 * Loads one channel by id into currentChannel, resetting error and status first so earlier
 * messages do not linger, with loading set around the call.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Channel

suspend fun fetchChannelInfo(appState: AppState, channelId: Long, loading: MutableState<Boolean>, error: MutableState<String>, statusMsg: MutableState<String>, currentChannel: MutableState<Channel?>, isSubscribed: MutableState<Boolean>) {
    loading.value = true
    error.value = ""
    statusMsg.value = ""
    appState.api.getChannel(channelId)
        .onSuccess {
            currentChannel.value = it
            // Subscription is reset to false on each successful fetch; subscribeToChannel is what
            // sets it true again.
            isSubscribed.value = false
            statusMsg.value = I18n.get("channel.channelInfoFetched")
        }
        .onFailure {
            currentChannel.value = null
            error.value = I18n.get("channel.queryFailed").replace("{n}", it.message.toString())
        }
    // Runs after both branches, so loading ends whether the call succeeded or failed.
    loading.value = false
}
