/*
 * Starts a multipart upload for the given file name and content type. It stores the upload id and
 * key that the complete and abort steps later read from the same states.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.MultipartPart

internal suspend fun initMultipartUpload(
    appState: AppState,
    error: MutableState<String>,
    statusMsg: MutableState<String>,
    mpFileName: MutableState<String>,
    mpContentType: MutableState<String>,
    mpUploadId: MutableState<String>,
    mpKey: MutableState<String>,
    mpParts: MutableState<List<MultipartPart>>,
) {
    error.value = ""
    statusMsg.value = I18n.get("media.initLoading")
    appState.api.initMultipartUpload(mpFileName.value, mpContentType.value)
        .onSuccess { init ->
            mpUploadId.value = init.uploadId
            mpKey.value = init.key
            // Parts from any earlier upload are dropped, since they belonged to another upload id.
            mpParts.value = emptyList()
            statusMsg.value = I18n.get("media.initSuccess")
        }.onFailure { throwable ->
            error.value = "${I18n.get("media.errorPrefix")}${throwable.toUserMessage()}"
            // On failure the previous id, key and parts are left unchanged.
            statusMsg.value = ""
        }
}
