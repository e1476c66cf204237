/*
 * Shows a localized snackbar saying image picking is unsupported, suspending until the snackbar is
 * dismissed.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.i18n.I18n

private suspend fun showImagePickerUnsupported(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(I18n.get("groupDetail.imagePickerUnsupported"))
}
