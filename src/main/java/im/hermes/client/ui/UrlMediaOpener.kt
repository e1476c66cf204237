/*
 * Opens the media viewer for a bare URL as one image item with seq 0, no source message and no
 * media keys, so plainUrl is its only source.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState

internal class UrlMediaOpener(
    private val mediaViewerState: MutableState<Pair<List<MediaViewerItem>, Int>?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        val item = MediaViewerItem(
            seq = 0L,
            mediaKey = "",
            thumbnailKey = "",
            isVideo = false,
            plainUrl = url,
            srcMsg = null,
        )
        mediaViewerState.value = listOf(item) to 0
    }
}
