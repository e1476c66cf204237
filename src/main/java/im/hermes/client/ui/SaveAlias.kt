package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/**
 * Persist a contact-alias edit and report the outcome in a snackbar:
 * a confirmation on success, the error message on failure.
 */
internal suspend fun saveAlias(
    appState: AppState,
    userId: Long,
    newAlias: String,
    snackbarHostState: SnackbarHostState,
) {
    val result = appState.setContactAlias(userId, newAlias)
    if (result.isSuccess) {
        snackbarHostState.showSnackbar(I18n.get("userProfile.aliasSaved"))
    }
    // This is null on success, so each save shows exactly one snackbar. showSnackbar suspends
    // until it is dismissed.
    result.exceptionOrNull()?.let { e ->
        snackbarHostState.showSnackbar(I18n.get("userProfile.aliasFailed").replace("{n}", e.toUserMessage()))
    }
}
