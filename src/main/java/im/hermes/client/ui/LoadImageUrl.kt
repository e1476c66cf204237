/*
 * Fetches a presigned URL for an image key and stores it in the Compose state, but only for items
 * not flagged e2ee.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

// ── Lazy-load presigned URL for images ────────────────────────────────────────

suspend fun loadImageUrl(
    item: MediaViewerItem,
    key: String,
    appState: AppState,
    urlState: MutableState<String>
) {
    // Returns early when the URL is already set, so repeat calls make no second request.
    if (item.e2ee || urlState.value.isNotEmpty() || key.isBlank()) return
    val result = appState.api.getPresignedURL(key)
    if (result.isSuccess) urlState.value = result.getOrThrow().url
}
