package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

/**
 * Log out on the server, then clear local state via [AppState.logout] and
 * notify the caller via [onLogout].
 *
 * Local state is only cleared when the server call succeeds; failures are
 * stored as user-facing messages in [logoutError].
 */
internal suspend fun profileLogout(
    appState: AppState,
    logoutError: MutableState<String?>,
    onLogout: () -> Unit
) {
    logoutError.value = null
    val result = appState.api.logout()
    if (result.isSuccess) {
        // Local state is cleared only after the server confirms, so a failed call keeps the
        // session for a retry.
        appState.logout()
        onLogout()
    }
    // Uses toUserMessage rather than the raw exception message.
    result.exceptionOrNull()?.let { logoutError.value = it.toUserMessage() }
}
