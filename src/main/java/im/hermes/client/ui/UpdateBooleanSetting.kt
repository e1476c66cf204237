/*
 * Writes the allowSearch setting from a Boolean and reloads settings on success, or stores the API
 * message on failure, with a localized default when that message is null.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UpdateSettingRequest

internal suspend fun updateBooleanSetting(appState: AppState, newValue: Boolean, settingError: MutableState<String?>) {
    settingError.value = null
    val api = appState.api
    api.updateSettings(UpdateSettingRequest(allowSearch = newValue))
        .onSuccess { appState.loadSettings() }
        .onFailure { error ->
            settingError.value = error.message ?: I18n.get("profile.updateFailed")
        }
}
