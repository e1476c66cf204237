package im.hermes.client.ui

import androidx.compose.runtime.MutableState

/**
 * Stage a recorded clip for preview: cache it, store the returned preview URL and flip the
 * sheet to the PREVIEW phase.
 */
internal suspend fun recordVideoPreview(
    video: RecordedVideo,
    videoPreviewUrl: MutableState<String?>,
    phase: MutableState<RecordPhase>,
) {
    // The URL is stored before the phase flips, so PREVIEW finds it already set.
    videoPreviewUrl.value = cacheVideoForPreview(video.bytes)
    phase.value = RecordPhase.PREVIEW
}
