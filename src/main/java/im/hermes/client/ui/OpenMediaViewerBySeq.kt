/*
 * Opens the media viewer on a single item built from the message whose seq matches, starting at
 * index 0.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Message

/**
 * Opens the media viewer on the message with the given seq.
 */
internal class OpenMediaViewerBySeq(
    private val messages: List<Message>,
    private val mediaViewer: MutableState<Pair<List<MediaViewerItem>, Int>?>,
) : (Long) -> Unit {
    override fun invoke(seq: Long) {
        val target = messages.firstOrNull { it.seq == seq }
        // A seq with no matching message still opens the viewer, with empty media and thumbnail
        // keys and no source message.
        mediaViewer.value = listOf(
            MediaViewerItem(seq, target?.mediaKey.orEmpty(), target?.thumbnailKey.orEmpty(), false, srcMsg = target)) to 0
    }
}
