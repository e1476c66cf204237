/*
 * Writes vibrateDuration from an Int and reloads settings on success; on failure it stores the
 * error message or, when that is null, a localized fallback.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UpdateSettingRequest

internal suspend fun updateIntSetting(appState: AppState, newValue: Int, settingError: MutableState<String?>) {
    // Cleared first so an earlier failure's text doesn't linger.
    settingError.value = null
    val api = appState.api
    api.updateSettings(UpdateSettingRequest(vibrateDuration = newValue))
        .onSuccess { appState.loadSettings() }
        .onFailure { error ->
            settingError.value = error.message ?: I18n.get("profile.updateFailed")
        }
}
