/*
 * Shows the localized invite-link-copied message and suspends until the snackbar closes.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.i18n.I18n

/** 群聊邀请链接复制完成后展示提示。 */
suspend fun showInviteLinkCopied(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(I18n.get("groupDetail.inviteLinkCopied"))
}
