/*
 * Starts TOTP enrollment through the API, putting the returned setup result or a localized error
 * into the caller's state holders.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.TOTPSetupResult

private suspend fun beginTotpSetup(
    appState: AppState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    setup: MutableState<TOTPSetupResult?>
) {
    loading.value = true
    // Clears any earlier error first, so a success leaves none showing.
    error.value = null
    appState.api.beginTOTPSetup().fold(
        onSuccess = { setup.value = it },
        onFailure = { error.value = I18n.get("twoFactor.beginSetupFailed").replace("{n}", it.message ?: "") }
    )
    loading.value = false
}
