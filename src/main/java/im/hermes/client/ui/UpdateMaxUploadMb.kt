package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UpdateSettingRequest

/** Send [newValue] to the server as a setting update (see [updateDefaultAutoTranscribe] for pattern). */
internal suspend fun updateMaxUploadMb(
    appState: AppState,
    newValue: Int,
    settingError: MutableState<String?>
) {
    settingError.value = null
    // Only maxUploadMb is set in this request. The rest matches updateDefaultAutoTranscribe.
    val result = appState.api.updateSettings(UpdateSettingRequest(maxUploadMb = newValue))
    // On failure, settings are not reloaded, so the previously loaded values stay on screen.
    if (result.isSuccess) appState.loadSettings()
    result.exceptionOrNull()?.let {
        settingError.value = it.message ?: I18n.get("profile.updateFailed")
    }
}
