/*
 * Sends the mute window from two text inputs to the settings API; success reloads settings and
 * closes the dialog, while failure leaves it open with an error.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UpdateSettingRequest

internal suspend fun saveMuteSchedule(
    appState: AppState,
    settingError: MutableState<String?>,
    muteFromInput: MutableState<String>,
    muteToInput: MutableState<String>,
    showMuteTimeDialog: MutableState<Boolean>
) {
    settingError.value = null
    val api = appState.api
    api.updateSettings(
        UpdateSettingRequest(
            muteFrom = muteFromInput.value.ifBlank { null },
            muteTo = muteToInput.value.ifBlank { null }
        )
    )
        .onSuccess {
            appState.loadSettings()
            showMuteTimeDialog.value = false
        }
        .onFailure { error ->
            settingError.value = error.message ?: I18n.get("profile.updateMuteScheduleFailed")
        }
}
