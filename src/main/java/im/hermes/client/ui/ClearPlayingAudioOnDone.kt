package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Message

/**
 * Clears the playing audio key when playback of [msg] finishes.
 */
internal class ClearPlayingAudioOnDone(
    private val msg: Message,
    private val playingAudioKey: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // This clears only if this message is still current, so a newer playback's key survives.
        if (playingAudioKey.value == msg.mediaKey) playingAudioKey.value = null
    }
}
