package im.hermes.client.ui

import androidx.compose.runtime.MutableState

/**
 * Opens the media viewer on a single media URL.
 */
internal class ShowImageInViewer(
    private val mediaViewer: MutableState<Pair<List<MediaViewerItem>, Int>?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        // This image has no backing message, so seq is 0, keys are empty and the URL supplies the
        // media.
        mediaViewer.value = listOf(
            MediaViewerItem(0, "", "", false, plainUrl = url, srcMsg = null)) to 0
    }
}
