package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Message

/**
 * Plays the audio of [msg], or stops it when it is the one already playing.
 */
internal class PlayAudioAction(
    private val msg: Message,
    private val audioPlayer: AudioPlayer,
    private val playingAudioKey: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(u: String) {
        // Tapping the message that is already playing stops it instead of restarting it.
        if (playingAudioKey.value == msg.mediaKey) {
            audioPlayer.stop()
            playingAudioKey.value = null
        } else {
            // The key is set before play so a callback firing early still finds the matching key
            // and clears it.
            playingAudioKey.value = msg.mediaKey
            audioPlayer.play(u, onComplete = ClearPlayingAudioOnDone(msg, playingAudioKey), onError = ClearPlayingAudioOnFail(msg, playingAudioKey))
        }
    }
}
