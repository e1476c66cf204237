package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Message

/**
 * Clears the playing audio key when playback of [msg] fails.
 */
internal class ClearPlayingAudioOnFail(
    private val msg: Message,
    private val playingAudioKey: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // If another message started playing meanwhile, its key is left in place.
        if (playingAudioKey.value == msg.mediaKey) playingAudioKey.value = null
    }
}
