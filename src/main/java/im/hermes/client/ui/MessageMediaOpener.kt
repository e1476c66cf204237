/*
 * Opens the media viewer for a message, found by seq in the given list, as a one-item gallery
 * starting at index 0.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Message

internal class MessageMediaOpener(
    private val messages: List<Message>,
    private val mediaViewerState: MutableState<Pair<List<MediaViewerItem>, Int>?>,
) : (Long) -> Unit {
    override fun invoke(seq: Long) {
        // If no message has this seq, the item still opens with null srcMsg and no keys.
        val msg = messages.find { it.seq == seq }
        mediaViewerState.value = listOf(
            MediaViewerItem(
                seq = seq,
                mediaKey = msg?.mediaKey ?: "",
                thumbnailKey = msg?.thumbnailKey ?: "",
                isVideo = false,
                srcMsg = msg,
            )
        ) to 0
    }
}
