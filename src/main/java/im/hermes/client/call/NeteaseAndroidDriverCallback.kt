/*
 * Turns NERTC engine callbacks into updates on the owning driver. Join results set the call state
 * and settle the driver's join signal. Remote user events add, update or remove participants, and
 * remote audio events reapply the audio route. Sub-stream (screen share) video is tracked in the
 * driver's set of sub-stream users and subscribed on demand, and device changes bump a tick
 * counter. Handlers read and write the driver's shared fields directly; this class keeps no state
 * of its own.
 */
package im.hermes.client.call

import android.util.Log

import com.netease.lava.nertc.sdk.AbsNERtcCallbackEx
import com.netease.lava.nertc.sdk.NERtc
import com.netease.lava.nertc.sdk.NERtcEx
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType

private const val TAG = "HermesCall"

internal class NeteaseAndroidDriverCallback(
    private val driver: NeteaseAndroidDriver
) : AbsNERtcCallbackEx() {
    /**
     * A result of 0 means success. On success, audio media is restored before Connected is
     * published and before the waiter on the join signal resumes. Any other code becomes a Failed
     * state carrying that code. The isCompleted checks here, in onDisconnect and in
     * initAndJoinChannel mean that whichever of them runs first settles the join signal; later
     * calls leave it as it is.
     */
    override fun onJoinChannel(result: Int, channelId: Long, elapsed: Long, uid: Long) {
        Log.i(TAG,"NERTC onJoinChannel result=$result channelId=$channelId elapsed=$elapsed uid=$uid (OK=0)")
        if (result == 0) {
            driver.restoreAudioMediaAfterJoin("join success")
            driver._state.value = CallEngineState.Connected
            driver.joinSignal?.let { if (!it.isCompleted) it.complete(Unit) }
        } else {
            val msg = "NERTC 加入頻道失敗 (code=$result)"
            driver._state.value = CallEngineState.Failed(msg)
            driver.joinSignal?.let { if (!it.isCompleted) it.completeExceptionally(IllegalStateException(msg)) }
        }
    }
    override fun onLeaveChannel(result: Int) {
        Log.i(TAG,"NERTC onLeaveChannel result=$result")
    }
    override fun onUserJoined(uid: Long) {
        Log.i(TAG,"NERTC onUserJoined uid=$uid")
        driver.upsertParticipant(uid)
    }
    /**
     * Same participant update as the one-argument form, without logging; the extra join info is
     * ignored.
     */
    override fun onUserJoined(uid: Long, joinExtraInfo: NERtcUserJoinExtraInfo?) {
        driver.upsertParticipant(uid)
    }
    override fun onUserLeave(uid: Long, reason: Int) {
        Log.i(TAG,"NERTC onUserLeave uid=$uid reason=$reason")
        driver.removeParticipant(uid)
    }
    /**
     * Same removal as the two-argument form, without logging; the reason and the extra leave info
     * are ignored.
     */
    override fun onUserLeave(uid: Long, reason: Int, leaveExtraInfo: NERtcUserLeaveExtraInfo?) {
        driver.removeParticipant(uid)
    }
    override fun onUserAudioStart(uid: Long) {
        // 手動訂閱遠端音頻，並重新套用音訊路由
        val subscribed = NERtc.getInstance().subscribeRemoteAudioStream(uid, true)
        Log.i(TAG,"NERTC onUserAudioStart uid=$uid subscribe=$subscribed")
        driver.reapplyAudioRoute()
        driver.upsertParticipant(uid)
    }
    override fun onFirstAudioDataReceived(uid: Long) {
        Log.i(TAG,"NERTC onFirstAudioDataReceived uid=$uid")
        // 第一包遠端音頻進來 → 確保路由正確
        driver.reapplyAudioRoute()
    }
    override fun onUserAudioStop(uid: Long) { /* no-op */ }
    override fun onFirstAudioFrameDecoded(uid: Long) {
        Log.i(TAG,"NERTC onFirstAudioFrameDecoded uid=$uid")
        driver.reapplyAudioRoute()
    }
    // 只記錄一次：本地麥克風首次有音量
    override fun onLocalAudioVolumeIndication(volume: Int, vad: Boolean) {
        // The first positive volume sets the driver flag, so later callbacks skip the log while
        // that flag stays true; a volume of 0 never logs.
        if (volume > 0 && !driver.loggedLocalAudioActivity) {
            driver.loggedLocalAudioActivity = true
            Log.i(TAG,"NERTC local microphone has audio volume=$volume vad=$vad")
        }
    }
    // 只記錄一次：遠端首次有音量時的總音量與各 uid 音量
    override fun onRemoteAudioVolumeIndication(
        speakers: Array<NERtcAudioVolumeInfo>?,
        totalVolume: Int,
    ) {
        // A zero total keeps waiting. If speakers is null, the safe call yields null and the log
        // prints "users=null".
        if (totalVolume > 0 && !driver.loggedRemoteAudioActivity) {
            driver.loggedRemoteAudioActivity = true
            Log.i(TAG,"NERTC remote audio has signal total=$totalVolume users=${speakers?.joinToString { "${it.uid}:${it.volume}" }}")
        }
    }
    override fun onMediaRightChange(isAudioBanned: Boolean, isVideoBanned: Boolean) {
        Log.w(TAG,"NERTC media rights audioBanned=$isAudioBanned videoBanned=$isVideoBanned")
    }
    override fun onUserVideoStart(uid: Long, maxProfile: Int) {
        driver.upsertParticipant(uid, videoStarted = true)
    }
    override fun onUserVideoStop(uid: Long) {
        driver.upsertParticipant(uid, videoStarted = false)
    }
    // Overloads with a stream type: the sub-stream (screen share) goes to the sub-stream
    // path, any other stream is handled as regular video.
    override fun onUserVideoStart(uid: Long, streamType: NERtcVideoStreamType, maxProfile: Int) {
        when (streamType) {
            NERtcVideoStreamType.kNERtcVideoStreamTypeSub ->
                onUserSubStreamVideoStart(uid, maxProfile)
            else ->
                driver.upsertParticipant(uid, videoStarted = true)
        }
    }
    override fun onUserVideoStop(uid: Long, streamType: NERtcVideoStreamType) {
        when (streamType) {
            NERtcVideoStreamType.kNERtcVideoStreamTypeSub ->
                onUserSubStreamVideoStop(uid)
            else ->
                driver.upsertParticipant(uid, videoStarted = false)
        }
    }
    /**
     * The uid goes into the driver's sub-stream set before subscribing. runCatching swallows any
     * exception from the subscribe call, so the participant update below still runs.
     */
    override fun onUserSubStreamVideoStart(uid: Long, maxProfile: Int) {
        Log.i(TAG,"NERTC onUserSubStreamVideoStart uid=$uid")
        driver.remoteSubStreamUsers.add(uid)
        runCatching { NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, true) }
        driver.upsertParticipant(uid, videoStarted = true)
    }
    /**
     * Reverses the start path: removes the uid, unsubscribes with any failure swallowed, and marks
     * the participant's video as stopped.
     */
    override fun onUserSubStreamVideoStop(uid: Long) {
        Log.i(TAG,"NERTC onUserSubStreamVideoStop uid=$uid")
        driver.remoteSubStreamUsers.remove(uid)
        runCatching { NERtcEx.getInstance().subscribeRemoteSubStreamVideo(uid, false) }
        driver.upsertParticipant(uid, videoStarted = false)
    }
    // 音訊／視訊裝置有變化時遞增 tick，通知觀察者
    override fun onAudioDeviceChanged(selectedAudioDevice: Int) {
        Log.i(TAG,"NERTC onAudioDeviceChanged selected=$selectedAudioDevice")
        // Each increment gives observers a new value even when the selected device number repeats.
        driver._deviceChangeTick.value++
    }
    override fun onAudioDeviceStateChange(deviceType: Int, deviceState: Int) {
        Log.i(TAG,"NERTC onAudioDeviceStateChange type=$deviceType state=$deviceState")
        driver._deviceChangeTick.value++
    }
    override fun onVideoDeviceStageChange(deviceState: Int) {
        Log.i(TAG,"NERTC onVideoDeviceStageChange state=$deviceState")
        driver._deviceChangeTick.value++
    }
    override fun onError(errorCode: Int) {
        Log.e(TAG,"NERTC onError code=$errorCode")
        // While the driver is Idle, late errors are only logged, so a finished call is not turned
        // into Failed. Unlike onDisconnect, an error does not settle the join signal.
        if (driver._state.value !is CallEngineState.Idle) {
            driver._state.value = CallEngineState.Failed("NERTC 錯誤 (code=$errorCode)")
        }
    }
    override fun onDisconnect(reason: Int) {
        Log.w(TAG,"NERTC onDisconnect reason=$reason (連線中斷)")
        if (driver._state.value !is CallEngineState.Idle) {
            driver._state.value = CallEngineState.Failed("NERTC 連線中斷 (reason=$reason)")
        }
        // This runs even when the state is Idle, but it only affects a join signal that is still
        // pending.
        driver.joinSignal?.let { if (!it.isCompleted) it.completeExceptionally(IllegalStateException("NERTC disconnect $reason")) }
    }
    override fun onClientRoleChange(oldRole: Int, newRole: Int) { /* no-op */ }
}
