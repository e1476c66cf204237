package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.SaveOutcome
import im.hermes.client.guessMimeType
import im.hermes.client.openSavedFile
import im.hermes.client.savedFileExists
import im.hermes.client.saveFileToDownloads
import im.hermes.client.i18n.I18n
import im.hermes.client.network.HermesApi
import io.ktor.client.call.body
import io.ktor.client.request.prepareGet

internal suspend fun fileAttachmentDownload(
    fileName: String, e2ee: Boolean, appState: AppState,
    convId: Long,
    seq: Long,
    api: HermesApi, mediaKey: String,
    downloading: MutableState<Boolean>, savedLocator: MutableState<String?>,
    downloadError: MutableState<String?>, savedNoLocator: MutableState<Boolean>
) {
    // The flag is cleared in the finally block, so it resets after every early return and after
    // any exception.
    downloading.value = true
    try {
        // A blank file name falls back to "download", so the MIME guess and the saved file both
        // get a name.
        val name = fileName.ifBlank { "download" }
        val mime = guessMimeType(name)
        // A non-null locator skips the network entirely; the function returns here even when
        // opening fails.
        savedLocator.value?.let { loc ->
            // Already saved: reopen it.
            if (!openSavedFile(loc, mime)) {
                if (savedFileExists(loc)) {
                    // The file exists but could not be opened: report it and
                    // keep the record.
                    downloadError.value = I18n.get("chat.openFailed")
                } else {
                    // The file is gone: clear the stale record so it can be
                    // saved again.
                    appState.forgetDownload(mediaKey)
                    savedLocator.value = null; savedNoLocator.value = false
                }
            }
            return
        }

        // E2EE: resolve and decrypt via the AppState engine.
        if (e2ee) {
            // Null means the media could not be resolved or decrypted; nothing is saved.
            val content = appState.resolveEncryptedMedia(convId, seq)
            if (content == null) {
                downloadError.value = I18n.get("chat.downloadFailed")
                return
            }
            when (val out = saveFileToDownloads(name, content, mime)) {
                is SaveOutcome.Saved -> {
                    appState.rememberDownload(mediaKey, out.locator)
                    // A blank locator is stored as null, so the next call downloads and saves
                    // again instead of trying to reopen.
                    savedLocator.value = out.locator.ifBlank { null }
                    savedNoLocator.value = out.locator.isBlank()
                }
                SaveOutcome.Cancelled -> { /* user dismissed the save */ }
                SaveOutcome.Failed -> downloadError.value = I18n.get("chat.saveFailed")
            }
            return
        }

        // non-E2EE: presign the mediaKey URL then fetch.
        val resp = api.getPresignedURL(mediaKey).getOrElse {
            downloadError.value = I18n.get("chat.downloadLinkFailed")
            return
        }
        val url = resp.url
        // A null or blank URL is reported the same way as a failed presign request.
        if (url.isNullOrBlank()) { downloadError.value = I18n.get("chat.downloadLinkFailed"); return }

        val content = runCatching {
            api.mediaClient.prepareGet(url).execute().body<ByteArray>()
        }.getOrElse {
            downloadError.value = I18n.get("chat.downloadFailed"); return
        }

        when (val out = saveFileToDownloads(name, content, mime)) {
            is SaveOutcome.Saved -> {
                appState.rememberDownload(mediaKey, out.locator)
                savedLocator.value = out.locator.ifBlank { null }
                // An empty locator means there is no handle to reopen the file.
                savedNoLocator.value = out.locator.isBlank()
            }
            SaveOutcome.Cancelled -> { /* user dismissed the save */ }
            SaveOutcome.Failed -> downloadError.value = I18n.get("chat.saveFailed")
        }
    } finally { downloading.value = false }
}
