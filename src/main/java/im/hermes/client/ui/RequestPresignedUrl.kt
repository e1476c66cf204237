/*
 * Requests a presigned URL for the entered key and places it in the shared URL state. The status
 * shows a loading message, then a success message, or is cleared on error.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

internal suspend fun requestPresignedUrl(
    appState: AppState,
    error: MutableState<String>,
    statusMsg: MutableState<String>,
    presignKey: MutableState<String>,
    presignUrl: MutableState<String>,
) {
    error.value = ""
    statusMsg.value = I18n.get("media.presignLoading")
    appState.api.getPresignedURL(presignKey.value)
        .onSuccess { presigned ->
            presignUrl.value = presigned.url
            statusMsg.value = I18n.get("media.getSuccess")
        }
        .onFailure { throwable ->
            error.value = "${I18n.get("media.errorPrefix")}${throwable.toUserMessage()}"
            // On failure any previously shown URL stays in place.
            statusMsg.value = ""
        }
}
