package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UpdateSettingRequest

/**
 * Send [newValue] to the server as a single setting update.
 *
 * On success, reloads settings via [AppState.loadSettings]. On failure, stores
 * the error message, or a localized fallback, in [settingError].
 */
internal suspend fun updateDefaultAutoTranscribe(
    appState: AppState,
    newValue: Int,
    settingError: MutableState<String?>
) {
    // Clear any earlier error first, so a message from a previous failed attempt does not linger
    // after a retry.
    settingError.value = null
    val result = appState.api.updateSettings(UpdateSettingRequest(defaultAutoTranscribe = newValue))
    if (result.isSuccess) appState.loadSettings()
    // A failed result always carries an exception, so this branch runs only on failure.
    result.exceptionOrNull()?.let {
        // Exceptions can have no message, so fall back to the localized text.
        settingError.value = it.message ?: I18n.get("profile.updateFailed")
    }
}
