/*
 * Takes the picked media and sends it into one conversation, keeping the uploading flag set for
 * the whole run and reporting problems through a single error state. Images are compressed off the
 * main thread, then sent as an album when there are several, or alone with a thumbnail. Videos go
 * one at a time after a size check and metadata extraction. The conversation list is reloaded at
 * the end.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadPickedMedia(
    appState: AppState,
    convId: Long,
    uploading: MutableState<Boolean>,
    uploadError: MutableState<String?>
) {
    uploading.value = true
    try {
        val picked = pickMultipleImageBytes()
        // PickerFeedback 是单次反馈，读取后清空
        val tooLargeMb = PickerFeedback.tooLargeMb
        // Reported even when other files were picked, but any later failure overwrites it, since
        // the error state holds only one message.
        if (tooLargeMb != null) {
            uploadError.value = I18n.get("chat.fileTooLarge").replace("{n}", "$tooLargeMb")
            PickerFeedback.tooLargeMb = null
        }
        if (picked.isEmpty()) return@uploadPickedMedia
        // 图片 / 视频分开发（图片走压缩 + 多选 album；视频单条发）
        val images = picked.filter { !it.contentType.startsWith("video") }
        val videos = picked.filter {  it.contentType.startsWith("video") }
        if (images.isNotEmpty()) {
            // 多选图片 → 走相册（>1 张）；仅 1 张 → album 退化为单独 sendMedia 行为
            val compressed = images.map { img ->
                val comp = withContext(Dispatchers.Default) { compressPickedImage(img) }
                // When compression returns null, the original bytes, name and type are kept;
                // otherwise "photo.png" becomes "photo.jpg" and a dotless "scan" becomes
                // "scan.jpg".
                AppState.OutgoingImage(
                    bytes = comp ?: img.bytes,
                    fileName = if (comp != null) img.fileName.substringBeforeLast('.', img.fileName) + ".jpg" else img.fileName,
                    mime = if (comp != null) "image/jpeg" else img.contentType
                )
            }
            if (compressed.size > 1) {
                val r = appState.sendImageAlbumOwned(convId, compressed)
                r.exceptionOrNull()?.let {
                    uploadError.value = I18n.get("chat.sendFailed").replace("{msg}", it.toUserMessage())
                }
            } else {
                val img = compressed.first()
                val thumb = withContext(Dispatchers.Default) { compressOutgoingImage(img) }
                val r = appState.sendMediaOwned(convId, "image", img.bytes, img.fileName, img.mime, thumbnail = thumb)
                r.exceptionOrNull()?.let {
                    uploadError.value = I18n.get("chat.sendFailed").replace("{msg}", it.toUserMessage())
                }
            }
        }
        videos.forEach { v ->
            // 本地层只做大小兜底（上限 500MB），超限直接提示并跳过
            val mb = v.bytes.size / (1024 * 1024)
            if (mb > 500) {
                uploadError.value = I18n.get("chat.videoTooLarge").replace("{n}", "500")
                return@forEach
            }
            val videoMime = v.contentType.ifBlank { "video/mp4" }
            // 取缩略图、宽高与时长（可能为空）
            val info = extractPickedVideoThumbnail(v.bytes, v.fileName)
            // A duration of 2999 ms becomes 2 seconds; missing info sends zero duration, width and
            // height.
            val vDurationS = ((info?.durationMs ?: 0L) / 1000L).toInt()
            val r = appState.sendMediaOwned(
                convId = convId, kind = "video",
                bytes = v.bytes, fileName = v.fileName, mime = videoMime,
                width = info?.width ?: 0, height = info?.height ?: 0, durationSeconds = vDurationS,
                thumbnail = info?.thumbnailBytes
            )
            r.exceptionOrNull()?.let {
                uploadError.value = I18n.get("chat.sendFailed").replace("{msg}", it.toUserMessage())
            }
        }
        // Runs after every send, even failed ones.
        appState.loadConversations()
    } finally {
        // Also runs on the empty-pick return and on exceptions, so the flag is cleared.
        uploading.value = false
    }
}
