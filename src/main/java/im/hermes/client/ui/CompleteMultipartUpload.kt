/*
 * Finishes a multipart upload by sending its id, key and parts, and reports the URL the server
 * returns in the status. On success it resets the shared upload state.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.MultipartPart

internal suspend fun completeMultipartUpload(
    appState: AppState,
    error: MutableState<String>,
    statusMsg: MutableState<String>,
    mpUploadId: MutableState<String>,
    mpKey: MutableState<String>,
    mpParts: MutableState<List<MultipartPart>>,
) {
    error.value = ""
    statusMsg.value = I18n.get("media.completeLoading")
    // Id and key are read once, before the suspending call.
    val uploadId = mpUploadId.value
    val key = mpKey.value
    // Parts go out in part-number order. For example, parts added as 3, 1, 2 are sent as 1, 2, 3.
    // The stored list keeps its own order.
    val parts = mpParts.value.sortedWith(partNumberComparator())
    appState.api.completeMultipartUpload(uploadId, key, parts)
        .onSuccess { result ->
            statusMsg.value = I18n.get("media.completeSuccess").replace("{n}", result.url)
            mpUploadId.value = ""
            mpKey.value = ""
            mpParts.value = emptyList()
        }.onFailure { throwable ->
            error.value = "${I18n.get("media.errorPrefix")}${throwable.toUserMessage()}"
            // On failure the id, key and parts are kept, so completion can be retried.
            statusMsg.value = ""
        }
}
