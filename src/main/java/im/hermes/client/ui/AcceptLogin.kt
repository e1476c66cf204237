package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.AuthResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Ends every sign-in path: hands the tokens of [auth] to AppState, which checks them and starts the
 * session. False, with [error] set, when the answer holds no tokens or the check fails. The
 * session's own work runs in AppState's scope, which outlives the page's [scope].
 */
internal suspend fun acceptLogin(
    appState: AppState,
    scope: CoroutineScope,
    error: MutableState<String>,
    auth: AuthResponse,
): Boolean {
    if (auth.accessToken.isEmpty()) {
        error.value = I18n.get("auth.loginFailed").replace("{n}", I18n.get("auth.noToken"))
        return false
    }
    return appState.completeLogin(auth)
        .onFailure { error.value = I18n.get("auth.loginFailed").replace("{n}", it.message ?: "") }
        .isSuccess
}
