/*
 * Routes calls to one RtcDriver, picked at each join from a provider string. driverFlow holds the
 * active driver, and every public StateFlow follows whichever driver is current, showing a fixed
 * default while there is none. The last device settings are kept in pendingSettings so a driver
 * created later still receives them. Before any join, device and screen-source listing and
 * settings go to the lazily built LiveKit driver, while mute, camera, speaker and screen-share
 * calls do nothing.
 */
package im.hermes.client.call

import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/**
 * 統一 RTC facade；依 provider lazy-create driver 並轉發呼叫。
 */
class CallEngine {
    /**
     * Eager sharing below starts collecting in this scope as soon as the engine is built, so every
     * flow has a value from the start.
     */
    private val facadeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Stays null until the first join and is replaced on each later join; leave does not clear it.
     */
    private val driverFlow = MutableStateFlow<RtcDriver?>(null)

    /**
     * Volatile so a value written by applyDeviceSettings on one thread is seen by join running
     * elsewhere.
     */
    @Volatile
    private var pendingSettings: DeviceSettings? = null

    private val liveKitDriver: LiveKitAndroidDriver by lazy { LiveKitAndroidDriver() }

    /**
     * flatMapLatest drops the old driver's flow when driverFlow switches, so state never mixes two
     * drivers; with no driver it reads Idle.
     */
    val state: StateFlow<CallEngineState> = driverFlow
        .flatMapLatest { it?.state ?: flowOf(CallEngineState.Idle) }
        .stateIn(facadeScope, SharingStarted.Eagerly, CallEngineState.Idle)

    val remoteVideoFrame: StateFlow<ImageBitmap?> = driverFlow
        .flatMapLatest { it?.remoteVideoFrame ?: flowOf(null) }
        .stateIn(facadeScope, SharingStarted.Eagerly, null)

    val localVideoFrame: StateFlow<ImageBitmap?> = driverFlow
        .flatMapLatest { it?.localVideoFrame ?: flowOf(null) }
        .stateIn(facadeScope, SharingStarted.Eagerly, null)

    val remoteParticipants: StateFlow<List<RemoteParticipantInfo>> = driverFlow
        .flatMapLatest { it?.remoteParticipants ?: flowOf(emptyList()) }
        .stateIn(facadeScope, SharingStarted.Eagerly, emptyList())

    val deviceChangeTick: StateFlow<Int> = driverFlow
        .flatMapLatest { it?.deviceChangeTick ?: flowOf(0) }
        .stateIn(facadeScope, SharingStarted.Eagerly, 0)

    val screenShareActive: StateFlow<Boolean> = driverFlow
        .flatMapLatest { it?.screenShareActive ?: flowOf(false) }
        .stateIn(facadeScope, SharingStarted.Eagerly, false)

    val networkQuality: StateFlow<NetworkQuality> = driverFlow
        .flatMapLatest { it?.networkQuality ?: flowOf(NetworkQuality.Unknown) }
        .stateIn(facadeScope, SharingStarted.Eagerly, NetworkQuality.Unknown)

    /**
     * Only a LiveKitAndroidDriver exposes tracks, so any other driver yields null here.
     */
    internal val localVideoTrackInternal: StateFlow<VideoTrack?> = driverFlow
        .flatMapLatest { (it as? LiveKitAndroidDriver)?.localVideoTrackInternal ?: flowOf(null) }
        .stateIn(facadeScope, SharingStarted.Eagerly, null)

    internal val remoteVideoTracksInternal: StateFlow<Map<String, VideoTrack>> = driverFlow
        .flatMapLatest {
            (it as? LiveKitAndroidDriver)?.remoteVideoTracksInternal
                ?: flowOf<Map<String, VideoTrack>>(emptyMap())
        }
        .stateIn(facadeScope, SharingStarted.Eagerly, emptyMap())

    private fun active(): RtcDriver? = driverFlow.value
    private fun activeOrDefault(): RtcDriver = driverFlow.value ?: liveKitDriver

    internal fun initVideoRenderer(renderer: SurfaceViewRenderer) {
        (active() as? LiveKitAndroidDriver)?.initVideoRenderer(renderer)
    }

    internal fun neteaseDriver(): NeteaseAndroidDriver? = active() as? NeteaseAndroidDriver

    /**
     * The driver is published before join so observers see its states while connecting. Settings
     * are read again after join, so a change made while join was suspended also reaches the
     * driver.
     */
    suspend fun join(params: CallJoinParams) {
        val driver = createDriver(params.provider)
        driverFlow.value = driver
        pendingSettings?.let { driver.applyDeviceSettings(it) }
        driver.join(params)
        pendingSettings?.let { driver.applyDeviceSettings(it) }
    }

    /**
     * With no driver yet, this returns without doing anything.
     */
    suspend fun leave() {
        active()?.leave()
    }

    fun setMicMuted(muted: Boolean) {
        active()?.setMicMuted(muted)
    }

    fun setCameraEnabled(enabled: Boolean) {
        active()?.setCameraEnabled(enabled)
    }

    fun setSpeakerphoneOn(on: Boolean) {
        active()?.setSpeakerphoneOn(on)
    }

    fun listDevices(kind: DeviceKind): List<DeviceInfo> = activeOrDefault().listDevices(kind)

    fun applyDeviceSettings(settings: DeviceSettings) {
        // Stored even with no call, so the next join applies it to the new driver.
        pendingSettings = settings
        activeOrDefault().applyDeviceSettings(settings)
    }

    fun listScreenSources(): List<ScreenShareSource> = activeOrDefault().listScreenSources()

    /**
     * With no active driver this returns Unit and nothing starts.
     */
    fun startScreenShare(source: ScreenShareSource, options: ScreenShareOptions) =
        active()?.startScreenShare(source, options) ?: Unit

    fun stopScreenShare() = active()?.stopScreenShare() ?: Unit

    /**
     * " LiveKit " and "" both map to the shared LiveKit instance, which is reused across joins,
     * while netease gets a new driver each join; any other name gets a FailingDriver.
     */
    private fun createDriver(provider: String): RtcDriver = when (provider.trim().lowercase()) {
        "", "livekit" -> liveKitDriver
        "netease" -> NeteaseAndroidDriver()
        else -> {
            Log.w("HermesCall", "Android 尚未支援 RTC provider=$provider,回 FailingDriver")
            FailingDriver(provider)
        }
    }
}
