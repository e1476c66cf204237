package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.model.Message
import kotlinx.coroutines.CoroutineScope

/**
 * Downloads and decrypts a video note, then invokes [onVideoNoteClick] with
 * the cached local path and the [aspect] ratio on success.
 * Tracks [resolvingVideo] state so the UI can show a loading indicator.
 */
internal class VideoNoteResolver(
    private val appState: AppState,
    private val convId: Long,
    private val msg: Message,
    private val resolvingVideo: MutableState<Boolean>,
    private val onVideoNoteClick: ((String, Float?) -> Unit),
    private val aspect: Float,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Set before the suspending download so the loading indicator covers it.
        resolvingVideo.value = true
        // Cached as video_<seq>.mp4; a null result skips the callback.
        val localPath = appState.resolveEncryptedMedia(convId, msg.seq)?.let { bytes ->
            cacheBytesForPlayback(bytes, "video_${msg.seq}.mp4")
        }
        if (localPath != null) onVideoNoteClick(localPath, aspect)
        resolvingVideo.value = false
    }
}
