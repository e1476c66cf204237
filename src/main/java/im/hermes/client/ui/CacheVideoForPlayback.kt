package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

// ── Cache decrypted video for playback ────────────────────────────────────────

suspend fun cacheVideoForPlayback(
    item: MediaViewerItem,
    appState: AppState,
    convId: Long,
    aspect: Float,
    playingVideo: MutableState<Pair<String, Float>?>
) {
    // Ensure media keys are set up
    item.srcMsg?.let { appState.ensureMediaPackage(convId, it) }

    // Resolve encrypted media for this message
    val blob = appState.resolveEncryptedMedia(convId, item.seq) ?: return

    // The file name depends only on seq, so the same message always uses the same cache name.
    val path = cacheBytesForPlayback(blob, "video_${item.seq}.mp4")
    // A null path leaves playingVideo unchanged, so nothing starts playing.
    if (path != null) playingVideo.value = path to aspect
}
