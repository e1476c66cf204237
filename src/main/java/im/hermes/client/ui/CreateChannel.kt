/*
 * Creates a channel through the API and reports the result into Compose state; on failure the
 * create dialog stays open so the user can retry.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

suspend fun createChannel(appState: AppState, name: String, description: String, error: MutableState<String>, showCreateDialog: MutableState<Boolean>, statusMsg: MutableState<String>) {
    error.value = ""
    appState.api.createChannel(name, description)
        .onSuccess { ch ->
            showCreateDialog.value = false
            // Template placeholder {a} takes the new channel's name and {b} its id.
            statusMsg.value = I18n.get("channel.createSuccess")
                .replace("{a}", ch.name).replace("{b}", ch.id.toString())
        }
        .onFailure { error.value = I18n.get("channel.createFailed").replace("{n}", it.message.toString()) }
}
