/*
 * Collects a Boolean flow and, on each true value while a playing key is set, stops the player and
 * clears the key.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class PlaybackStopCollector(
    private val audioPlayer: AudioPlayer,
    private val playingAudioKey: MutableState<String?>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && playingAudioKey.value != null) {
            audioPlayer.stop()
            // With the key cleared, later true values do nothing until something sets a key again.
            playingAudioKey.value = null
        }
    }
}
