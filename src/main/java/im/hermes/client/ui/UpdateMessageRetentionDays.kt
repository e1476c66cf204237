package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UpdateSettingRequest

/** Send [newValue] to the server as a setting update (see [updateDefaultAutoTranscribe] for pattern). */
internal suspend fun updateMessageRetentionDays(
    appState: AppState,
    newValue: Int,
    settingError: MutableState<String?>
) {
    settingError.value = null
    // Only messageRetentionDays is set in this request. The error and reload handling match
    // updateDefaultAutoTranscribe.
    val result = appState.api.updateSettings(UpdateSettingRequest(messageRetentionDays = newValue))
    if (result.isSuccess) appState.loadSettings()
    // Failure leaves the loaded settings untouched and reports the error instead.
    result.exceptionOrNull()?.let {
        settingError.value = it.message ?: I18n.get("profile.updateFailed")
    }
}
