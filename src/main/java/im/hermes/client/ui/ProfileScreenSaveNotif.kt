/*
 * Sends one notification-setting update; success reloads settings, and failure stores the server's
 * message or a localized fallback.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UpdateSettingRequest

suspend fun submitNotifSetting(
    appState: AppState,
    request: UpdateSettingRequest,
    settingError: MutableState<String?>
) {
    // Cleared first so that an earlier failure's message does not linger while this request runs.
    settingError.value = null
    appState.api.updateSettings(request)
        .onSuccess {
            appState.loadSettings()
        }.onFailure { e ->
            settingError.value = e.message ?: I18n.get("profile.updateFailed")
        }
}
