package im.hermes.client.ui

import androidx.compose.runtime.DisposableEffectResult

/** Releases the [AudioPlayer] when the preview phase leaves composition. */
internal class AudioPreviewDisposer(private val player: AudioPlayer) : DisposableEffectResult {
    override fun dispose() {
        // This ties the player's lifetime to this preview's composition.
        player.release()
    }
}
