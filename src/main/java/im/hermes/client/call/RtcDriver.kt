package im.hermes.client.call

import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.flow.StateFlow

/**
 * One RTC provider behind [CallEngine]: the flows the call UI observes, device and screen-share
 * control, and join/leave of one call at a time.
 */
interface RtcDriver {
    val state: StateFlow<CallEngineState>
    val remoteVideoFrame: StateFlow<ImageBitmap?>
    val localVideoFrame: StateFlow<ImageBitmap?>
    val remoteParticipants: StateFlow<List<RemoteParticipantInfo>>
    /** Bumped when the platform's devices change, so device lists are queried again. */
    val deviceChangeTick: StateFlow<Int>
    val screenShareActive: StateFlow<Boolean>
    val networkQuality: StateFlow<NetworkQuality>

    fun listDevices(kind: DeviceKind): List<DeviceInfo>
    fun applyDeviceSettings(settings: DeviceSettings)
    fun listScreenSources(): List<ScreenShareSource>
    fun startScreenShare(source: ScreenShareSource, options: ScreenShareOptions)
    fun stopScreenShare()

    /** Returns once connected; throws (after setting [state] to Failed) when the call can't be joined. */
    suspend fun join(params: CallJoinParams)
    fun setMicMuted(muted: Boolean)
    fun setCameraEnabled(enabled: Boolean)
    fun setSpeakerphoneOn(on: Boolean)
    suspend fun leave()
}
