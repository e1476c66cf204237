/*
 * Plays the call sounds: on an incoming call, the default ringtone with a looping vibration; on an
 * outgoing call, a ringback tone on the voice-call stream after moving the audio mode to
 * in-communication. State lives in volatile fields shared between the start methods and stop. Each
 * start method does nothing while its sound is already held, and stop releases everything and, by
 * default, puts back the saved audio mode and speakerphone setting.
 */
package im.hermes.client.call

import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import im.hermes.client.HermesApp

/**
 * 通话的"响铃+震动"：来电铃声与去电回铃音两套音效。
 */
class CallTonePlayer {
    @Volatile
    private var ringtone: android.media.Ringtone? = null

    /**
     * 主叫回铃音 —— `TONE_SUP_RINGTONE` 在 voice call stream 上播放，
     * 同时切到 `MODE_IN_COMMUNICATION`，跟随 speakerphone 开关。
     */
    @Volatile
    private var ringback: android.media.ToneGenerator? = null
    /** 保存 startOutgoingRingback 切 MODE_IN_COMMUNICATION 之前的 audio
     *  状态，stop(restoreAudioRoute=true) 时还原。 */
    @Volatile
    private var prevAudioMode: Int? = null
    @Volatile
    private var prevSpeakerOn: Boolean? = null

    fun startOutgoingRingback(speakerphone: Boolean) {
        // This guard also keeps the saved audio state from being overwritten by a second call
        // while the mode is already switched.
        if (ringback != null) return
        runCatching {
            val ctx = HermesApp.appContext
            val am = ctx?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            if (am != null) {
                prevAudioMode = am.mode
                prevSpeakerOn = am.isSpeakerphoneOn
                runCatching { am.mode = AudioManager.MODE_IN_COMMUNICATION }
                runCatching { am.isSpeakerphoneOn = speakerphone }
            }
            // Volume 80 is on the ToneGenerator 0..100 scale, and a duration of -1 keeps the tone
            // going until stopTone in stop.
            ringback = android.media.ToneGenerator(
                android.media.AudioManager.STREAM_VOICE_CALL,
                80,
            ).apply { startTone(android.media.ToneGenerator.TONE_SUP_RINGTONE, -1) }
        }
    }

    fun startIncomingRingtone() {
        if (ringtone != null) return
        val ctx = HermesApp.appContext ?: return
        runCatching {
            ringtone = RingtoneManager.getRingtone(
                ctx,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
            )?.apply {
                // Looping exists only from API 28; below that the ringtone plays once while the
                // vibration keeps repeating.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    isLooping = true
                }
                play()
            }
        }
        // Vibration is wrapped on its own, so it still starts when the ringtone lookup or playback
        // fails.
        runCatching { startVibrate(ctx) }
    }

    private fun startVibrate(ctx: Context) {
        val vibe: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? android.os.VibratorManager
            vm?.defaultVibrator ?: return
        } else {
            @Suppress("DEPRECATION")
            ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        }
        // The pattern is 0 ms delay, 1000 ms on and 1000 ms off, so the phone buzzes one second in
        // every two.
        val effect = VibrationEffect.createWaveform(
            longArrayOf(0, 1000, 1000),
            0, // 从下标 0 循环，直到 stop() 取消
        )
        vibe.vibrate(effect)
        vibrator = vibe
    }
    @Volatile
    private var vibrator: Vibrator? = null

    /**
     * With restoreAudioRoute=false the saved mode and speaker values are kept, so a later stop()
     * can still restore them.
     */
    fun stop(restoreAudioRoute: Boolean = true) {
        runCatching { ringback?.stopTone(); ringback?.release() }; ringback = null
        // 把 audio 模式与 speakerphone 摆回 startOutgoingRingback 之前的状态。
        if (restoreAudioRoute) {
            val ctx = HermesApp.appContext
            val am = ctx?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            if (am != null) {
                prevSpeakerOn?.let { saved ->
                    runCatching { am.isSpeakerphoneOn = saved }
                }
                prevAudioMode?.let { saved ->
                    runCatching { am.mode = saved }
                }
            }
            prevSpeakerOn = null
            prevAudioMode = null
        }
        runCatching { ringtone?.stop() }; ringtone = null
        runCatching { vibrator?.cancel() }; vibrator = null
    }

    /** 停止所有音效与震动，并还原 audio 状态。*/
    fun release() = stop()
}
