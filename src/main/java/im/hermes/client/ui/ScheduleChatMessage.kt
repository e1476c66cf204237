/*
 * Asks the API to schedule the text for the given unix time, then updates the dialog state from
 * the result.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

internal suspend fun scheduleChatMessage(
    appState: AppState,
    convId: Long,
    text: String,
    unix: Long,
    input: MutableState<String>,
    scheduleError: MutableState<String?>,
    showScheduleDialog: MutableState<Boolean>,
) {
    val result = appState.api.scheduleMessage(convId, text, unix)
    if (result.isSuccess) {
        // On success the input is emptied, any earlier error is cleared and the dialog is closed.
        input.value = ""
        scheduleError.value = null
        showScheduleDialog.value = false
    }
    // On failure the dialog stays open and shows the localized template with {msg} replaced by the
    // throwable's user message.
    result.onFailure { throwable ->
        scheduleError.value = I18n.get("chat.scheduleFailed").replace("{msg}", throwable.toUserMessage())
    }
}
