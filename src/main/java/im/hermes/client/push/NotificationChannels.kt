package im.hermes.client.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.util.Log
import website.sparrow.app.R

object NotificationChannels {

    private const val PREFS                 = "hermes_notif_prefs"
    private const val K_SOUND_ON            = "sound_enabled"
    private const val K_SOUND               = "sound"
    private const val K_VIBRATE             = "vibrate"
    /**
     * Message channels are only ever deleted if their id starts with this prefix, so changing it
     * leaves every channel made under the old prefix in place.
     */
    const val PREFIX                        = "hermes_msg_v2"

    // sound keys
    const val SOUND_DEFAULT = "sparrow_chirp"
    /**
     * Same key as SOUND_DEFAULT, so unknown or missing sounds resolve to the chirp.
     */
    const val SOUND_SPARROW_CHIRP = "sparrow_chirp"
    const val SOUND_CUCKOO_CALL = "cuckoo_call"

    data class NotifPrefs(
        val sound: String,
        val soundEnabled: Boolean,
        val vibrate: Boolean
    )

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * With nothing stored, this gives chirp, sound on and vibrate on. The stored sound is returned
     * unnormalized.
     */
    fun readPrefs(context: Context): NotifPrefs {
        val p = prefs(context)
        return NotifPrefs(
            p.getString(K_SOUND, SOUND_DEFAULT) ?: SOUND_DEFAULT,
            p.getBoolean(K_SOUND_ON, true),
            p.getBoolean(K_VIBRATE, true)
        )
    }

    /**
     * Keeps channel ids and sound URIs within the known sounds. Any other key becomes the default.
     */
    private fun normalizeSound(sound: String): String = when (sound) {
        SOUND_SPARROW_CHIRP, SOUND_CUCKOO_CALL -> sound
        else -> SOUND_DEFAULT
    }

    /**
     * Example: ("cuckoo_call", true, false) gives "hermes_msg_v2_cuckoo_call_novib". With sound
     * off the key is ignored, as in "hermes_msg_v2_silent_vib", so at most six ids exist.
     */
    fun channelId(sound: String, soundEnabled: Boolean, vibrate: Boolean): String {
        val s = if (!soundEnabled) "silent" else normalizeSound(sound)
        val v = if (vibrate) "vib" else "novib"
        return "${PREFIX}_${s}_$v"
    }

    private fun soundUri(context: Context, sound: String): Uri = when (normalizeSound(sound)) {
        SOUND_CUCKOO_CALL -> rawUri(context, R.raw.cuckoo_call)
        else -> rawUri(context, R.raw.sparrow_chirp)
    }

    /**
     * Points at a raw resource by its numeric id under this package.
     */
    private fun rawUri(context: Context, resId: Int): Uri =
        Uri.parse("android.resource://${context.packageName}/$resId")

    /**
     * Apply user notification prefs: persist them, then make sure the matching
     * message channel exists. Channels are immutable after creation, so we can only
     * change behaviour by **deleting the old channel and creating a new one**.
     *
     * Idempotent: if the target channel already exists we simply return its id.
     * Older hermes_msg channel variants are removed first so repeated
     * setting changes do not accumulate stale channels.
     */
    fun applyMessageChannel(context: Context, sound: String, soundEnabled: Boolean, vibrate: Boolean): String {
        val targetId = channelId(sound, soundEnabled, vibrate)
        // Prefs are saved as given, before the manager lookup, so they persist even when no
        // channel can be created.
        prefs(context).edit()
            .putString(K_SOUND, sound)
            .putBoolean(K_SOUND_ON, soundEnabled)
            .putBoolean(K_VIBRATE, vibrate)
            .apply()

        // Without a manager the id is returned although no channel was made.
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return targetId

        // Remove obsolete hermes_msg channel variants (delete all that don't
        // match the current desired id). Channel immutability means old
        // settings become stale; clean them up so the list doesn't grow forever.
        mgr.notificationChannels
            .map { it.id }
            .filter { it.startsWith(PREFIX) && it != targetId }
            .forEach { runCatching { mgr.deleteNotificationChannel(it) } }

        // An existing channel is left as the system holds it, whatever its current settings.
        if (mgr.getNotificationChannel(targetId) == null) {
            val ch = NotificationChannel(targetId, "訊息", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "sparrow 新訊息通知"
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(vibrate)
                // An explicit null sound is needed for silence; otherwise the channel plays the
                // system default sound.
                if (!soundEnabled) {
                    setSound(null, null)
                } else {
                    val uri = soundUri(context, sound)
                    val audioAttrs = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                    setSound(uri, audioAttrs)
                }
            }
            mgr.createNotificationChannel(ch)
            Log.i("HermesPush", "message channel applied id=$targetId vibrate=$vibrate soundOn=$soundEnabled")
        }
        return targetId
    }
}
