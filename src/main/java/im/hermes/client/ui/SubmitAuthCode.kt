/*
 * Holds both halves of code-based login. The first overload asks the API to send a code by email
 * or SMS and moves to CodeEntry. The second overload verifies that code and routes to a passkey,
 * TOTP, profile setup or onLoggedIn. Both read identifier to pick the email or phone endpoint, and
 * both share the loading, error, statusMsg and step state that the screen observes.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.network.PasskeyHandoff
import kotlinx.coroutines.CoroutineScope

/** Kick off an SMS / email code, then advance to the CodeEntry step on success. */
internal suspend fun submitAuthCode(
    appState: AppState,
    composedPhone: String,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    identifier: MutableState<IdentifierKind>,
    email: MutableState<String>,
    statusMsg: MutableState<String>,
    stepState: MutableState<AuthStep>,
) {
    loading.value = true
    error.value = ""

    // identifier picks the channel: composedPhone is ignored for Email, and email.value is ignored
    // otherwise.
    val r = if (identifier.value == IdentifierKind.Email) {
        appState.api.sendEmailCode(email.value)
    } else {
        appState.api.sendCode(composedPhone)
    }
    r.onSuccess {
        statusMsg.value = I18n.get("auth.codeSentStatus")
        // The step advances only on success, so after a failure the user stays on the current step
        // with an error message.
        stepState.value = AuthStep.CodeEntry
    }
    r.onFailure { e ->
        error.value = I18n.get("auth.sendFailed").replace("{n}", e.message ?: "")
    }

    loading.value = false
}

internal suspend fun submitAuthCode(
    appState: AppState,
    composedPhone: String,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    identifier: MutableState<IdentifierKind>,
    email: MutableState<String>,
    code: MutableState<String>,
    onLoggedIn: () -> Unit,
    statusMsg: MutableState<String>,
    challengeToken: MutableState<String>,
    scope: CoroutineScope,
    totpCode: MutableState<String>,
    step: MutableState<AuthStep>,
) {
    loading.value = true; error.value = ""
    val result = if (identifier.value == IdentifierKind.Email) {
        appState.api.verifyEmail(email.value, code.value)
    } else {
        appState.api.verify(composedPhone, code.value)
    }
    result
        .onSuccess { resp ->
            statusMsg.value = ""
            // Passkey accounts finish the login through the browser handoff; TOTP is the fallback if it fails.
            if (resp.challengeToken.isNotEmpty() && resp.requiredFactors.contains("passkey")) {
                challengeToken.value = resp.challengeToken
                statusMsg.value = I18n.get("auth.passkeyOpeningBrowser")
                // Passkey is checked before TOTP, so an account that offers both tries the browser
                // handoff first, using the challenge token stored just above.
                PasskeyHandoff(appState.baseUrl)
                    .loginPasskey(challengeToken.value)
                    .onSuccess { passkeyResp ->
                        if (acceptLogin(appState, scope, error, passkeyResp)) onLoggedIn()
                    }
                    .onFailure { e ->
                        if (resp.requiredFactors.contains("totp")) {
                            // This fallback applies only when the first response also listed totp.
                            // It reuses the challenge token already stored, and statusMsg replaces
                            // the opening-browser text.
                            totpCode.value = ""
                            step.value = AuthStep.TOTPEntry
                            statusMsg.value = I18n.get("auth.passkeyFallbackTotp")
                        } else {
                            error.value = I18n.get("auth.passkeyFailed").replace("{n}", e.message ?: "")
                        }
                    }
            } else if (resp.challengeToken.isNotEmpty() && resp.requiredFactors.contains("totp")) {
                challengeToken.value = resp.challengeToken
                totpCode.value = ""
                step.value = AuthStep.TOTPEntry
            } else if (resp.isNewUser) {
                // New users go to ProfileSetup instead of onLoggedIn, but only if acceptLogin
                // returned true.
                if (acceptLogin(appState, scope, error, resp)) step.value = AuthStep.ProfileSetup
            } else if (acceptLogin(appState, scope, error, resp)) {
                onLoggedIn()
            }
        }
        .onFailure { error.value = I18n.get("auth.verifyFailed").replace("{n}", it.message ?: "") }
    // Lowered after either result branch, including when the passkey handoff fails.
    loading.value = false
}
