/*
 * Drives the screen's MutableState holders through one native OAuth attempt. It raises the loading
 * flag and passes the provider's ID token to the API. The response then sends the user to TOTP
 * entry, to onLoggedIn, or to profile setup.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.OAuthOutcome
import im.hermes.client.OAuthProvider
import im.hermes.client.i18n.I18n
import im.hermes.client.startNativeSignIn
import kotlinx.coroutines.CoroutineScope

/**
 * Run the platform's native OAuth sign-in and exchange the resulting Firebase
 * ID token for an Hermes account. Handles the 2FA challenge, login for
 * existing accounts, and the profile-setup path for brand-new ones.
 */
internal suspend fun signInWithOAuth(
    provider: OAuthProvider,
    appState: AppState,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    statusMsg: MutableState<String>,
    onLoggedIn: () -> Unit,
    challengeToken: MutableState<String>,
    totpCode: MutableState<String>,
    stepState: MutableState<AuthStep>,
    scope: CoroutineScope,
) {
    // Error and status are cleared before the attempt, so a cancelled sign-in leaves both blank
    // because Cancelled writes nothing.
    loading.value = true
    error.value = ""
    statusMsg.value = ""

    when (val outcome = startNativeSignIn(provider)) {
        is OAuthOutcome.Success -> {
            val r = appState.api.firebaseCallback(outcome.idToken)
            r.onSuccess { auth ->
                if (auth.challengeToken.isNotEmpty() && auth.requiredFactors.contains("totp")) {
                    // TOTP is checked before the new-user flag. The challenge token is kept for
                    // the later code check, and the old code is cleared so the entry step starts
                    // empty.
                    challengeToken.value = auth.challengeToken
                    totpCode.value = ""
                    stepState.value = AuthStep.TOTPEntry
                } else if (!auth.isNewUser) {
                    // onLoggedIn runs only when acceptLogin returns true; otherwise nothing more
                    // happens here.
                    if (acceptLogin(appState, scope, error, auth)) onLoggedIn()
                } else if (acceptLogin(appState, scope, error, auth)) {
                    stepState.value = AuthStep.ProfileSetup
                }
            }
            r.onFailure { e ->
                error.value = I18n.get("auth.loginFailed").replace("{n}", e.message ?: "")
            }
        }
        is OAuthOutcome.Failure -> error.value = I18n.get("auth.loginFailed").replace("{n}", outcome.message)
        is OAuthOutcome.Cancelled -> Unit // silently restore state
    }

    // Reached after every outcome branch, so the spinner is lowered after success, failure or
    // cancel.
    loading.value = false
}
