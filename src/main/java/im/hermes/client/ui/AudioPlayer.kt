/*
 * Plays one audio URL at a time through a MediaPlayer that is created for each play call and
 * released when playback finishes, fails or is stopped. Preparation is asynchronous, and playback
 * starts from the prepared callback. Completion and error callbacks are posted to the main looper,
 * and the position and duration getters give 0 when nothing is playing.
 */
package im.hermes.client.ui

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

/**
 * 简单的音频播放器。
 * 使用 Android MediaPlayer。
 */
class AudioPlayer {
    private var player: MediaPlayer? = null
    /**
     * Makes sure onComplete and onError run on the main thread, whatever thread MediaPlayer calls
     * back on.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * 播放音频。如果当前正在播放则停止。
     */
    fun play(url: String, onComplete: () -> Unit, onError: () -> Unit) {
        // Any earlier player is released first, so at most one instance is alive.
        stop()
        try {
            val mp = MediaPlayer()
            // Held at once, so a failure below still reaches releaseInternal.
            player = mp
            mp.setDataSource(url)
            // 准备完成后开始播放
            mp.setOnPreparedListener { it.start() }
            mp.setOnCompletionListener {
                releaseInternal()
                main.post(onComplete)
            }
            mp.setOnErrorListener { _, _, _ ->
                releaseInternal()
                main.post(onError)
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            // prepareAsync returns immediately.
            mp.prepareAsync()
        } catch (_: Exception) {
            releaseInternal()
            main.post(onError)
        }
    }

    private fun releaseInternal() {
        try { if (player?.isPlaying == true) player?.stop() } catch (_: Exception) {}
        try { player?.release() } catch (_: Exception) {}
        player = null
    }

    /**
     * 停止当前播放。
     */
    fun stop() {
        releaseInternal()
    }

    fun release() {
        releaseInternal()
    }

    fun isPlaying(): Boolean =
        try { player?.isPlaying == true } catch (_: Exception) { false }

    val positionMs: Long
        get() = try { player?.currentPosition?.toLong() ?: 0L } catch (_: Exception) { 0L }

    val durationMs: Long
        get() = try { player?.duration?.toLong()?.coerceAtLeast(0L) ?: 0L } catch (_: Exception) { 0L }
}
