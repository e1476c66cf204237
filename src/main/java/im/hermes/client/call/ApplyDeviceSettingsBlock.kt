/*
 * Switches the local camera publication to the given device ID; it skips when no LocalVideoTrack
 * is published as the camera source, and logs any thrown failure as a warning instead of
 * propagating it.
 */
package im.hermes.client.call

import android.util.Log
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track

/**
 * 套用 camera 裝置設定的 block:透過 LocalVideoTrack.switchCamera(deviceId) 切換。
 * 沒有 active camera track 時跳過,失敗只記 log。
 */
internal suspend fun io.livekit.android.room.Room.applyDeviceSettingsBlock(newCameraId: String) {
    runCatching {
        val pub: LocalTrackPublication? = localParticipant.getTrackPublication(Track.Source.CAMERA)
        // A missing publication and a track that is not a LocalVideoTrack both cast to null, so
        // both take the skip branch.
        val videoTrack = pub?.track as? LocalVideoTrack
        if (videoTrack == null) {
            Log.d("HermesCall", "applyDeviceSettings: 沒有 active camera track,跳過 switchCamera")
        } else {
            videoTrack.switchCamera(deviceId = newCameraId, position = null)
            Log.d("HermesCall", "switchCamera deviceId=$newCameraId 完成")
        }
    }.onFailure {
        Log.w("HermesCall", "switchCamera 失敗: ${it.message}", it)
    }
}
