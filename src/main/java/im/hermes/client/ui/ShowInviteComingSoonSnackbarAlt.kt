package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.i18n.I18n

/**
 * Shows the "invite people coming soon" snackbar.
 */
internal suspend fun showInviteComingSoonSnackbarAlt(snackbarHostState: SnackbarHostState) {
    // Suspends the caller until the snackbar is dismissed.
    snackbarHostState.showSnackbar(I18n.get("contacts.inviteComingSoon"))
}
