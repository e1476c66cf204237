package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import im.hermes.client.AppState
import im.hermes.client.SaveOutcome
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Message
import im.hermes.client.saveFileToDownloads
import io.ktor.client.call.body
import io.ktor.client.request.get

// Saves the given media item to the local Downloads folder. Plaintext assets use their known
// URL or fetch a presigned one, falling back to thumbnailKey when mediaKey is blank. E2EE assets
// are resolved through the conversation's media package.
internal suspend fun saveMedia(
    current: MediaViewerItem,
    curMsg: Message?,
    appState: AppState,
    convId: Long,
    saveMsg: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    try {
        val bytes: ByteArray? = if (current.e2ee) {
            if (curMsg != null) appState.ensureMediaPackage(convId, curMsg)
            appState.resolveEncryptedMedia(convId, current.seq)
        } else {
            val url = current.plainUrl ?: appState.api
                .getPresignedURL(current.mediaKey.ifBlank { current.thumbnailKey })
                .getOrNull()?.url
            // A missing URL or a failed fetch both leave bytes null, reported as a download
            // failure.
            if (url == null) null
            else runCatching { appState.api.mediaClient.get(url).body<ByteArray>() }.getOrNull()
        }
        saveMsg.value = if (bytes == null) {
            I18n.get("chat.downloadFailed")
        } else {
            val nameFallback = if (current.isVideo) "video-${current.seq}.mp4" else "image-${current.seq}.jpg"
            // Blank or missing names fall back by seq, e.g. an image with seq 42 becomes
            // image-42.jpg.
            val filename = curMsg?.fileName?.takeIf { it.isNotBlank() } ?: nameFallback
            val mime = if (current.isVideo) "video/mp4" else "image/jpeg"
            when (saveFileToDownloads(filename, bytes, mime)) {
                is SaveOutcome.Saved -> I18n.get("chat.imageSaved")
                // A user cancel shows no message rather than a failure.
                SaveOutcome.Cancelled -> null
                SaveOutcome.Failed -> I18n.get("chat.saveFailed")
            }
        }
    } finally {
        // Runs even if resolving or saving throws, so the saving flag is always cleared; the
        // exception still propagates.
        saving.value = false
    }
}

/** Saves the viewer's page [item] (see [saveMedia]) and returns the status text to show, if any. */
internal suspend fun saveMediaMessage(appState: AppState, convId: Long, item: MediaViewerItem, srcMsg: Message?): String? {
    val status = mutableStateOf<String?>(null)
    saveMedia(item, srcMsg, appState, convId, status, mutableStateOf(true))
    return status.value
}
