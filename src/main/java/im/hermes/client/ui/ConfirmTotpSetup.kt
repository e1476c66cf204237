/*
 * Submits the trimmed confirmation code to finish TOTP enrollment; on success it drops the pending
 * setup, empties the code field and reloads the two-factor state, otherwise it shows a localized
 * error.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.TOTPSetupResult

private suspend fun confirmTotpSetup(
    appState: AppState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    confirmCode: MutableState<String>,
    setup: MutableState<TOTPSetupResult?>,
    enabled: MutableState<Boolean>,
    pendingSetup: MutableState<Boolean>
) {
    loading.value = true
    error.value = null
    appState.api.confirmTOTPSetup(confirmCode.value.trim()).fold(
        onSuccess = { setup.value = null; confirmCode.value = ""; reloadTwoFactorState(appState, enabled, pendingSetup, error) },
        onFailure = { error.value = I18n.get("twoFactor.confirmFailed").replace("{n}", it.message ?: "") }
    )
    // Loading clears only after reloadTwoFactorState has returned on success.
    loading.value = false
}
