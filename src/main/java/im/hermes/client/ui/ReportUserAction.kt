/*
 * Files a report against a user under the content type "user" and shows a snackbar; unlike
 * blocking, nothing is reloaded afterwards.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/** Report a user. Shows success/failure snackbar. */
suspend fun reportUserAction(appState: AppState, userId: Long, snackbarHostState: SnackbarHostState) {
    appState.api.reportContent("user", userId).onSuccess {
        // The {n} placeholder receives the error's user message.
        snackbarHostState.showSnackbar(I18n.get("userProfile.reportSuccess"))
    }.onFailure { e ->
        snackbarHostState.showSnackbar(I18n.get("userProfile.reportFailed").replace("{n}", e.toUserMessage()))
    }
}
