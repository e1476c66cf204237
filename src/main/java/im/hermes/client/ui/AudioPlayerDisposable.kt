/*
 * Releases the wrapped audio player when the Compose disposable effect that returned this object
 * is disposed.
 */
package im.hermes.client.ui

import androidx.compose.runtime.DisposableEffectResult

private class AudioPlayerDisposable(private val audioPlayer: AudioPlayer) : DisposableEffectResult {
    override fun dispose() {
        audioPlayer.release()
    }
}
