/*
 * Cancels the multipart upload identified by the shared upload id and key. On success it clears
 * the id, key and collected parts so a new upload can start.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.MultipartPart

internal suspend fun abortMultipartUpload(
    appState: AppState,
    error: MutableState<String>,
    statusMsg: MutableState<String>,
    mpUploadId: MutableState<String>,
    mpKey: MutableState<String>,
    mpParts: MutableState<List<MultipartPart>>,
) {
    // Any earlier error is cleared first, so only this attempt's outcome shows.
    error.value = ""
    statusMsg.value = I18n.get("media.abortLoading")
    appState.api.abortMultipartUpload(mpUploadId.value, mpKey.value)
        .onSuccess {
            statusMsg.value = I18n.get("media.abortSuccess")
            mpUploadId.value = ""
            mpKey.value = ""
            mpParts.value = emptyList()
        }
        .onFailure { throwable ->
            error.value = "${I18n.get("media.errorPrefix")}${throwable.toUserMessage()}"
            // On failure the id, key and parts stay set, so the abort can be retried.
            statusMsg.value = ""
        }
}
