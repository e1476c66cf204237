package im.hermes.client.ui

import androidx.compose.runtime.MutableState

/**
 * Opens the video viewer on the given URL and float value.
 */
internal class UpdateViewingVideo(
    private val viewingVideo: MutableState<Pair<String, Float>?>,
) : (String, Float) -> Unit {
    override fun invoke(url: String, f: Float) {
        // The URL and float are stored together, and a non-null pair opens the viewer.
        viewingVideo.value = url to f
    }
}
