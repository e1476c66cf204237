/*
 * Sends the disable code to turn TOTP off; success closes the disable dialog, clears its code and
 * error, then reloads the two-factor state.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

private suspend fun disableTotp(
    appState: AppState,
    disableCode: MutableState<String>,
    showDisableDialog: MutableState<Boolean>,
    disableError: MutableState<String?>,
    enabled: MutableState<Boolean>,
    pendingSetup: MutableState<Boolean>,
    error: MutableState<String?>
) {
    // Failures land in disableError and leave the dialog and typed code in place for another try.
    appState.api.disableTOTP(disableCode.value).fold(
        onSuccess = {
            showDisableDialog.value = false
            disableCode.value = ""
            disableError.value = null
            reloadTwoFactorState(appState, enabled, pendingSetup, error)
        },
        onFailure = { disableError.value = I18n.get("twoFactor.disableFailed").replace("{n}", it.message ?: "") }
    )
}
