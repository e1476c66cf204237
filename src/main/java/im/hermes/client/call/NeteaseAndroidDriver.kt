package im.hermes.client.call

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import com.netease.lava.nertc.sdk.NERtc
import com.netease.lava.nertc.sdk.NERtcEx
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig
import com.netease.lava.nertc.sdk.video.NERtcVideoView
import im.hermes.client.AndroidScreenSharePermissionHost
import im.hermes.client.HermesApp
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [RtcDriver] over the NetEase NERTC SDK. Its event callback, channel join, permission request and
 * audio-device listing are the NeteaseAndroidDriver*.kt files. The NERTC engine is one per process:
 * [leave] releases it, and [CallEngine] makes a new driver for every NetEase join.
 */
class NeteaseAndroidDriver : RtcDriver {
    internal val appContext: Context? = HermesApp.appContext
    internal val callback = NeteaseAndroidDriverCallback(this)

    internal val _state = MutableStateFlow<CallEngineState>(CallEngineState.Idle)
    override val state: StateFlow<CallEngineState> = _state.asStateFlow()
    // NERTC draws into its own views (attachLocalVideo / attachRemoteVideo); no frames are bridged.
    override val remoteVideoFrame: StateFlow<ImageBitmap?> = MutableStateFlow(null)
    override val localVideoFrame: StateFlow<ImageBitmap?> = MutableStateFlow(null)
    private val _remoteParticipants = MutableStateFlow<List<RemoteParticipantInfo>>(emptyList())
    override val remoteParticipants: StateFlow<List<RemoteParticipantInfo>> = _remoteParticipants.asStateFlow()
    internal val _deviceChangeTick = MutableStateFlow(0)
    override val deviceChangeTick: StateFlow<Int> = _deviceChangeTick.asStateFlow()
    internal val _screenShareActive = MutableStateFlow(false)
    override val screenShareActive: StateFlow<Boolean> = _screenShareActive.asStateFlow()
    override val networkQuality: StateFlow<NetworkQuality> = MutableStateFlow(NetworkQuality.Unknown)

    /** Settled by the callback (onJoinChannel, a join error or a disconnect) while [join] waits. */
    @Volatile internal var joinSignal: CompletableDeferred<Unit>? = null
    /** NERtc.init succeeded, so leaveChannel/release are still due. */
    @Volatile internal var initialized = false
    @Volatile internal var pendingSettings: DeviceSettings? = null
    @Volatile internal var loggedLocalAudioActivity = false
    @Volatile internal var loggedRemoteAudioActivity = false
    /** Remote uids sharing their screen; their video is drawn from the sub-stream. */
    internal val remoteSubStreamUsers: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    @Volatile internal var micMuted = false
    /** The user's speaker toggle; null until used. */
    @Volatile private var speakerOn: Boolean? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override suspend fun join(params: CallJoinParams) {
        val ctx = appContext ?: error("HermesApp 未初始化,無法初始化 NERTC")
        val (micGranted, camGranted) = withContext(Dispatchers.Main.immediate) { requestJoinPermissions(params) }
        if (!micGranted) {
            _state.value = CallEngineState.Failed("使用者未授予麥克風權限,無法通話")
            throw IllegalStateException("RECORD_AUDIO 權限被拒")
        }
        _state.value = CallEngineState.Connecting
        val signal = CompletableDeferred<Unit>()
        joinSignal = signal
        try {
            // For NetEase calls the server's connect_url carries the NERTC app key.
            initAndJoinChannel(ctx, params.connectUrl, params.enableVideo && camGranted, params)
            signal.await()
        } catch (e: Throwable) {
            if (_state.value !is CallEngineState.Failed) _state.value = CallEngineState.Failed(e.message ?: "join failed")
            releaseEngine()
            throw e
        } finally {
            joinSignal = null
        }
    }

    override suspend fun leave() {
        stopScreenShare()
        releaseEngine()
        remoteSubStreamUsers.clear()
        _remoteParticipants.value = emptyList()
        _state.value = CallEngineState.Idle
    }

    private fun releaseEngine() {
        if (!initialized) return
        initialized = false
        runCatching {
            NERtcEx.getInstance().leaveChannel()
            NERtc.getInstance().release()
        }.onFailure { Log.w(TAG, "NERTC leave/release failed", it) }
    }

    /** Adds the uid when new; [videoStarted] (if given) sets whether it has video. */
    fun upsertParticipant(uid: Long, videoStarted: Boolean? = null) {
        val id = uid.toString()
        _remoteParticipants.update { old ->
            val existing = old.firstOrNull { it.identity == id }
            when {
                existing == null -> old + RemoteParticipantInfo(identity = id, displayName = null, hasVideo = videoStarted ?: false)
                videoStarted == null || existing.hasVideo == videoStarted -> old
                else -> old.map { if (it.identity == id) it.copy(hasVideo = videoStarted) else it }
            }
        }
    }

    fun removeParticipant(uid: Long) {
        remoteSubStreamUsers.remove(uid)
        _remoteParticipants.update { old -> old.filterNot { it.identity == uid.toString() } }
    }

    /**
     * Routes call audio: the speaker toggle if used, else the chosen output device, else the
     * speaker unless a headset is connected.
     */
    fun reapplyAudioRoute() {
        if (!initialized) return
        val ctx = appContext
        val am = ctx?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val chosen = pendingSettings?.audioOutputId?.let { id ->
            am?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.firstOrNull { it.id.toString() == id }
        }
        val on = speakerOn ?: chosen?.let { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            ?: (ctx == null || !isHeadsetConnected(ctx))
        NERtcEx.getInstance().setSpeakerphoneOn(on)
    }

    /** After joining: capture on, the mute chosen meanwhile kept, audio routed again. */
    fun restoreAudioMediaAfterJoin(reason: String) {
        Log.i(TAG, "NERTC restore audio ($reason) muted=$micMuted")
        NERtcEx.getInstance().enableLocalAudio(true)
        NERtcEx.getInstance().muteLocalAudioStream(micMuted)
        reapplyAudioRoute()
    }

    /** null detaches. */
    fun attachLocalVideo(view: NERtcVideoView?) {
        if (initialized) NERtcEx.getInstance().setupLocalVideoCanvas(view)
    }

    /** null detaches (and unsubscribes the main stream). */
    fun attachRemoteVideo(uid: Long, view: NERtcVideoView?) {
        if (!initialized) return
        val rtc = NERtcEx.getInstance()
        if (uid in remoteSubStreamUsers) {
            rtc.setupRemoteSubStreamVideoCanvas(view, uid)
        } else {
            rtc.subscribeRemoteVideoStream(uid, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, view != null)
            rtc.setupRemoteVideoCanvas(view, uid)
        }
    }

    override fun setMicMuted(muted: Boolean) {
        micMuted = muted
        if (initialized) NERtcEx.getInstance().muteLocalAudioStream(muted)
    }

    override fun setCameraEnabled(enabled: Boolean) {
        if (initialized) NERtcEx.getInstance().enableLocalVideo(enabled)
    }

    override fun setSpeakerphoneOn(on: Boolean) {
        speakerOn = on
        reapplyAudioRoute()
    }

    override fun listDevices(kind: DeviceKind): List<DeviceInfo> {
        val key = when (kind) {
            DeviceKind.AUDIO_INPUT -> "availableInputs"
            DeviceKind.AUDIO_OUTPUT -> "availableOutputs"
            // NERTC chooses the camera itself, so none are offered.
            DeviceKind.VIDEO_INPUT -> return emptyList()
        }
        @Suppress("UNCHECKED_CAST")
        return (listAudioDevices()[key] as List<JSMap>).map {
            DeviceInfo(id = it["platformValue"] as String, label = it["name"] as String, kind = kind)
        }
    }

    /** Stored for the next join (initAndJoinChannel applies it) and used for routing now. */
    override fun applyDeviceSettings(settings: DeviceSettings) {
        pendingSettings = settings
        reapplyAudioRoute()
    }

    /** Line, tuner, telephony and submix endpoints are not offered as call devices. */
    internal fun isUserFacingAudio(d: AudioDeviceInfo): Boolean = d.type !in setOf(
        AudioDeviceInfo.TYPE_LINE_ANALOG, AudioDeviceInfo.TYPE_LINE_DIGITAL, AudioDeviceInfo.TYPE_FM,
        AudioDeviceInfo.TYPE_REMOTE_SUBMIX, AudioDeviceInfo.TYPE_FM_TUNER, AudioDeviceInfo.TYPE_TV_TUNER,
        AudioDeviceInfo.TYPE_TELEPHONY, AudioDeviceInfo.TYPE_AUX_LINE,
    )

    // The system consent dialog picks what is captured, so one "whole screen" source is offered.
    override fun listScreenSources(): List<ScreenShareSource> =
        listOf(ScreenShareSource(id = 0L, label = "整個螢幕", isWindow = false))

    /**
     * Starts the mediaProjection foreground service, asks for capture consent and shares the
     * screen as the sub-stream; ScreenShareProjectionCallback clears the flag when the system
     * stops the projection.
     */
    override fun startScreenShare(source: ScreenShareSource, options: ScreenShareOptions) {
        val ctx = appContext ?: return
        if (!initialized) return
        scope.launch {
            ScreenCaptureService.start(ctx)
            val consent = AndroidScreenSharePermissionHost.requestProjection()
            val config = NERtcScreenConfig().apply { frameRate = options.fps }
            val ret = consent?.let {
                NERtcEx.getInstance().startScreenCapture(config, it, ScreenShareProjectionCallback(this@NeteaseAndroidDriver))
            }
            if (ret == 0) _screenShareActive.value = true else ScreenCaptureService.stop(ctx)
        }
    }

    override fun stopScreenShare() {
        if (_screenShareActive.value && initialized) NERtcEx.getInstance().stopScreenCapture()
        _screenShareActive.value = false
        appContext?.let { ScreenCaptureService.stop(it) }
    }

    private companion object {
        const val TAG = "HermesCall"
    }
}
