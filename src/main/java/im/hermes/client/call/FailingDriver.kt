/*
 * Acts as the RtcDriver for a provider the platform cannot serve. Its frame, participant, device
 * and screen-share flows keep their initial empty values, and its controls do nothing. join moves
 * state to Failed with a user-facing message that names the provider, then throws. leave returns
 * state to Idle.
 */
package im.hermes.client.call

import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Driver for an RTC provider this platform does not support: every join()
 * throws with a clear message.
 */
internal class FailingDriver(
    private val provider: String,
) : RtcDriver {
    private val _state = MutableStateFlow<CallEngineState>(CallEngineState.Idle)
    override val state: StateFlow<CallEngineState> = _state
    override val remoteVideoFrame = MutableStateFlow<ImageBitmap?>(null)
    override val localVideoFrame = MutableStateFlow<ImageBitmap?>(null)
    override val remoteParticipants = MutableStateFlow<List<RemoteParticipantInfo>>(emptyList())
    /**
     * Starts at 0 and is never incremented, because this driver reports no devices.
     */
    override val deviceChangeTick = MutableStateFlow(0)
    override fun listDevices(kind: DeviceKind): List<DeviceInfo> = emptyList()
    override fun applyDeviceSettings(settings: DeviceSettings) { /* no-op */ }
    override val screenShareActive = MutableStateFlow(false)
    override fun listScreenSources(): List<ScreenShareSource> = emptyList()
    override fun startScreenShare(source: ScreenShareSource, options: ScreenShareOptions) { /* no-op */ }
    override fun stopScreenShare() { /* no-op */ }

    override val networkQuality = MutableStateFlow(NetworkQuality.Unknown)

    override suspend fun join(params: CallJoinParams) {
        val msg = "此平台尚未支援 RTC provider「$provider」," +
            "無法接通。請聯絡管理員確認啟用的供應商。"
        // State is set to Failed before the throw, so observers of state see the error even if the
        // caller catches the exception.
        _state.value = CallEngineState.Failed(msg)
        throw IllegalStateException(msg)
    }

    override fun setMicMuted(muted: Boolean) {}
    override fun setCameraEnabled(enabled: Boolean) {}
    override fun setSpeakerphoneOn(on: Boolean) {}

    override suspend fun leave() {
        // Resetting to Idle clears a Failed state left by join.
        _state.value = CallEngineState.Idle
    }
}
