/*
 * Verifies a one-time code against the pending login challenge, finishing login through
 * acceptLogin or setting the error text.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import kotlinx.coroutines.CoroutineScope

internal suspend fun submitTotpCode(
    appState: AppState,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    challengeToken: MutableState<String>,
    totpCode: MutableState<String>,
    onLoggedIn: () -> Unit,
    scope: CoroutineScope,
) {
    loading.value = true; error.value = ""
    // onLoggedIn fires only if acceptLogin returns true; a failure with no message fills {n} with
    // empty text.
    appState.api.verifyTOTPLogin(challengeToken.value, totpCode.value)
        .onSuccess { resp ->
            if (acceptLogin(appState, scope, error, resp)) onLoggedIn()
        }
        .onFailure { error.value = I18n.get("auth.totpVerifyFailed").replace("{n}", it.message ?: "") }
    // Reached after either branch, so the loading flag clears on success and failure alike.
    loading.value = false
}
