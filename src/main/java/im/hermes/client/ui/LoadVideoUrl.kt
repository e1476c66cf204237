/*
 * Fetches a presigned URL for a non-e2ee video item's mediaKey and stores it in the Compose state.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

// ── Lazy-load presigned URL for video ─────────────────────────────────────────

suspend fun loadVideoUrl(
    item: MediaViewerItem,
    appState: AppState,
    videoUrlState: MutableState<String>
) {
    // Unlike the image loader, this fetches again even if the state already holds a URL.
    if (item.e2ee || item.mediaKey.isBlank()) return
    val result = appState.api.getPresignedURL(item.mediaKey)
    // On failure the state keeps its previous value.
    if (result.isSuccess) videoUrlState.value = result.getOrThrow().url
}
