/*
 * Initializes the NERTC engine with the driver's callback, then configures the audio profiles,
 * staged device settings and optional local video, and starts the join. The final join result
 * arrives later through the callback's onJoinChannel. An init failure marks the state Failed and
 * throws. A non-zero joinChannel return marks the state Failed and fails the join signal without
 * throwing.
 */
package im.hermes.client.call

import android.content.Context
import android.util.Log

import com.netease.lava.nertc.sdk.NERtc
import com.netease.lava.nertc.sdk.NERtcEx

private const val TAG = "HermesCall"

internal fun NeteaseAndroidDriver.initAndJoinChannel(
    ctx: Context,
    appKey: String,
    effectiveEnableVideo: Boolean,
    params: CallJoinParams,
) {
    // initialized becomes true only after init returns, so an init that throws leaves it
    // unchanged.
    try {
        NERtc.getInstance().init(ctx.applicationContext, appKey, callback, null)
        initialized = true
        Log.i(TAG,"NERTC init OK")
    } catch (t: Throwable) {
        val msg = "NERTC init 失敗: ${t.message}"
        Log.e(TAG,"NERTC init 失敗", t)
        _state.value = CallEngineState.Failed(msg)
        throw IllegalStateException(msg, t)
    }

    // Set the channel and audio profiles and enable local audio before joining.
    Log.i(TAG,"NERTC audio profile channel=${NERtcEx.getInstance().setChannelProfile(0)} audio=${NERtc.getInstance().setAudioProfile(1, 1)}")
    NERtcEx.getInstance().enableLocalAudio(true)
        .let { Log.i(TAG,"NERTC enableLocalAudio(true) returned $it") }

    // Apply the staged device settings after init() and before joinChannel.
    pendingSettings?.let { applyDeviceSettings(it) }
    if (effectiveEnableVideo) {
        // A failure to enable video is logged, and the join goes ahead anyway.
        runCatching {
            NERtcEx.getInstance().enableLocalVideo(true)
                .let { Log.i(TAG,"NERTC enableLocalVideo(true) returned $it") }
        }.onFailure { Log.w(TAG,"NERTC enableLocalVideo failed", it) }
    }

    val ret = NERtcEx.getInstance().joinChannel(
        params.token,
        params.roomId,
        params.userId,
    )
    Log.i(TAG,"NERTC joinChannel() returned $ret (等 onJoinChannel 回呼)")
    // A return of 0 only means the request was accepted; success or failure is reported later
    // through onJoinChannel.
    if (ret != 0) {
        val msg = "NERTC joinChannel 失敗 (code=$ret)"
        _state.value = CallEngineState.Failed(msg)
        joinSignal?.let { if (!it.isCompleted) it.completeExceptionally(IllegalStateException(msg)) }
    }
}
