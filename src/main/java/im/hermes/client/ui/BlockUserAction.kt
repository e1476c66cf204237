/*
 * Blocks a user through the API and reports the outcome in a snackbar, substituting the error text
 * for {n} on failure.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/** Block a user then refresh block list. */
suspend fun blockUserAction(appState: AppState, userId: Long, snackbarHostState: SnackbarHostState) {
    appState.api.blockUser(userId).onSuccess {
        // The reload finishes before the snackbar, which suspends until it is dismissed.
        appState.loadBlockList()
        snackbarHostState.showSnackbar(I18n.get("userProfile.blockSuccess"))
    }.onFailure { e ->
        snackbarHostState.showSnackbar(I18n.get("userProfile.blockFailed").replace("{n}", e.toUserMessage()))
    }
}
