package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

// Resolves a presigned URL for the video and, on success, starts playback with the given aspect ratio.
internal suspend fun resolveVideoUrl(
    appState: AppState,
    item: MediaViewerItem,
    aspect: Float,
    playingVideo: MutableState<Pair<String, Float>?>,
) {
    // On failure playingVideo is left unchanged, so playback does not start and this function
    // reports no error.
    appState.api.getPresignedURL(item.mediaKey).onSuccess { presigned ->
        playingVideo.value = presigned.url to aspect
    }
}
