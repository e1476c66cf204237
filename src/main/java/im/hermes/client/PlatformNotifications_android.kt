/*
 * Applies notification tone settings to the message channel and plays a one-off preview of a
 * bundled tone. Both return silently without an app context, and runCatching swallows any failure.
 */
package im.hermes.client

import android.net.Uri
import im.hermes.client.push.NotificationChannels
import website.sparrow.app.R

/** Applies the notification sound settings to the message channel. */
fun applyNotificationSoundSettings(sound: String, soundEnabled: Boolean, vibrate: Boolean) {
    val ctx = HermesApp.appContext ?: return
    runCatching {
        NotificationChannels.applyMessageChannel(ctx, sound, soundEnabled, vibrate)
    }
}

/** Audition the selected tone; the player releases itself when done or on error. */
fun previewNotificationSound(sound: String) {
    val ctx = HermesApp.appContext ?: return
    // Any other name, including an unknown one, plays sparrow_chirp.
    val res = if (sound == "cuckoo_call") R.raw.cuckoo_call else R.raw.sparrow_chirp
    runCatching {
        val uri = Uri.parse("android.resource://${ctx.packageName}/$res")
        android.media.MediaPlayer().apply {
            setAudioAttributes(
                android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            setDataSource(ctx, uri)
            setOnCompletionListener { runCatching { it.release() } }
            // Returning true marks the error as handled, so the completion listener is not called
            // as well.
            setOnErrorListener { mp, _, _ -> runCatching { mp.release() }; true }
            // prepare() runs synchronously and must finish before start().
            prepare()
            start()
        }
    }
}
