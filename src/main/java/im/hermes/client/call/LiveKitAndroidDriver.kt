/*
 * Drives a LiveKit room on Android behind the RtcDriver contract: join validates its parameters,
 * checks permissions on the main thread, builds a Room with a custom AudioSwitchHandler, connects,
 * publishes the microphone and starts observeRoomEvents in a per-call coroutine scope. Room events
 * are folded into private MutableStateFlows for engine state, local and remote video tracks and
 * the remote participant list, which the UI reads through the read-only views. Every control
 * method reads the shared room and scope fields and returns early when either is null, so controls
 * only act between LiveKit.create in join and the next leaveInternal. leaveInternal resets all
 * call-scoped flows and stops screen capture; it runs before each new join and on leave, so at
 * most one room is held at a time. Device listing and speaker routing go straight to the system
 * AudioManager and CameraManager and do not need a room.
 */
package im.hermes.client.call

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import com.twilio.audioswitch.AudioDevice
import im.hermes.client.HermesApp
import io.livekit.android.AudioOptions
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.VideoTrack
import io.livekit.android.room.track.screencapture.ScreenCaptureService as LiveKitScreenCaptureService
import io.livekit.android.util.LoggingLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.coroutines.resume
import website.sparrow.app.R

/**
 * Android LiveKit SDK 的 [RtcDriver] 實作。
 *
 * 生命週期：
 *  - [join] 建 [Room] 並啟用麥克風（視情況啟用鏡頭）。連線成功後 updates [state]。
 *  - [leave] 停用 room 並清 state。
 *  - 其他 UI 控制（mic mute、cam toggle、screen share）在 Room 建立完成後才有效。
 */
class LiveKitAndroidDriver : RtcDriver {

    /**
     * Last settings passed to applyDeviceSettings, read only there as the previous value when
     * checking for a camera change; Volatile so a write on one thread is visible to the next call
     * on another.
     */
    @Volatile
    private var pendingSettings: DeviceSettings? = null
    /**
     * Assigned in join right after LiveKit.create, before connect finishes, so a control called
     * during connect already finds a room; cleared by leaveInternal.
     */
    private var room: Room? = null
    /**
     * Per-call scope on Main.immediate with a SupervisorJob, so a failing control coroutine does
     * not cancel the event collector or its siblings; cancelling it in leaveInternal ends
     * observeRoomEvents and any control launch still running.
     */
    private var scope: CoroutineScope? = null

    /**
     * State moves Idle to Connecting to Connected, or to Failed on validation, permission or
     * connect errors and on a disconnect while not Idle; Reconnecting moves it back to Connecting.
     * Internal visibility lets code in the same module write it as well.
     */
    internal val _state = MutableStateFlow<CallEngineState>(CallEngineState.Idle)
    override val state: StateFlow<CallEngineState> = _state.asStateFlow()

    // 遠端／本機影片影格——目前沒有把 LiveKit 的 frame 橋接進來，維持 null。
    private val _remoteVideoFrame = MutableStateFlow<ImageBitmap?>(null)
    override val remoteVideoFrame: StateFlow<ImageBitmap?> = _remoteVideoFrame.asStateFlow()
    private val _localVideoFrame = MutableStateFlow<ImageBitmap?>(null)
    override val localVideoFrame: StateFlow<ImageBitmap?> = _localVideoFrame.asStateFlow()

    // 讓 CallScreen 的 devices Flow 重查用的 tick；本 driver 目前不遞增。
    private val _deviceChangeTick = MutableStateFlow(0)
    override val deviceChangeTick: StateFlow<Int> = _deviceChangeTick.asStateFlow()

    /**
     * This class only ever resets it to false (stopScreenShare, leaveInternal); the driver
     * instance is handed to startScreenShareWork, and internal visibility lets module code set it.
     */
    internal val _screenShareActive = MutableStateFlow(false)
    override val screenShareActive: StateFlow<Boolean> = _screenShareActive.asStateFlow()

    private val _networkQuality = MutableStateFlow(NetworkQuality.Unknown)
    override val networkQuality: StateFlow<NetworkQuality> = _networkQuality.asStateFlow()

    // 本機鏡頭的 LiveKit VideoTrack → UI 綁到 SurfaceViewRenderer。leave() 或斷線時回到 null。
    private val _localVideoTrack = MutableStateFlow<VideoTrack?>(null)
    /**
     * Written only by LocalTrackSubscribed for the CAMERA source and cleared by TrackUnpublished
     * when the same instance goes away.
     */
    internal val localVideoTrackInternal: StateFlow<VideoTrack?> = _localVideoTrack.asStateFlow()

    // 逐人追蹤遠端影片 track。Map keyed by identity，TrackSubscribed/Unsubscribed 與
    // ParticipantDisconnected 事件即時更新。
    private val _remoteVideoTracks = MutableStateFlow<Map<String, VideoTrack>>(emptyMap())
    /**
     * Holds at most one video track per participant: a later TrackSubscribed for the same identity
     * replaces the earlier entry.
     */
    internal val remoteVideoTracksInternal: StateFlow<Map<String, VideoTrack>> = _remoteVideoTracks.asStateFlow()

    // remote participant 清單：display name + mute/camera 狀態，供 CallScreen 顯示。
    private val _remoteParticipants = MutableStateFlow<List<RemoteParticipantInfo>>(emptyList())
    /**
     * Order follows first appearance: new identities are appended by addOrUpdateParticipant, and
     * removals keep the remaining entries in place.
     */
    override val remoteParticipants: StateFlow<List<RemoteParticipantInfo>> =
        _remoteParticipants.asStateFlow()

    /** UI layer 呼叫來初始化 SurfaceViewRenderer（EGL context）。沒有 room 時不做事。 */
    internal fun initVideoRenderer(renderer: SurfaceViewRenderer) {
        // Nothing is queued, so a renderer passed before join or after leave is not initialised by
        // this call.
        room?.initVideoRenderer(renderer)
    }

    /** 把 LiveKit RemoteParticipant 轉成 [RemoteParticipantInfo] 並 upsert 到 [_remoteParticipants]。 */
    private fun addOrUpdateParticipant(p: RemoteParticipant?) {
        // A null participant or one without an identity changes nothing; the identity string is
        // the key shared with _remoteVideoTracks and the mute and video helpers.
        val identity = p?.identity?.value ?: return
        // Blank or missing names fall back to the identity, e.g. name "  " with identity "u1"
        // displays as "u1".
        val display = p.name?.takeIf { it.isNotBlank() } ?: identity
        // Runs inside update, so concurrent writers retry on a fresh list; an unchanged entry
        // returns the same list and collectors get no new emission.
        _remoteParticipants.update { old ->
            val existing = old.firstOrNull { it.identity == identity }
            when {
                // First sight sets hasVideo=false and leaves the other fields at their constructor
                // defaults; TrackSubscribed corrects hasVideo right after.
                existing == null ->
                    old + RemoteParticipantInfo(identity = identity, displayName = display, hasVideo = false)
                existing.displayName != display ->
                    old.map { if (it.identity == identity) it.copy(displayName = display) else it }
                else -> old
            }
        }
    }

    /** 更新指定 participant 的 hasVideo flag — UI 用來決定顯示 video 還是 placeholder。 */
    private fun markParticipantHasVideo(identity: String, hasVideo: Boolean) {
        // An identity not yet in the list is ignored rather than added, so this relies on
        // addOrUpdateParticipant having run first, as TrackSubscribed does.
        _remoteParticipants.update { old ->
            old.map {
                if (it.identity == identity) it.copy(hasVideo = hasVideo) else it
            }
        }
    }

    /**
     * 更新 remote participant 的 mute 狀態。
     * video track → hasVideo flag；audio track → muted flag；其他 kind 忽略。
     */
    private fun applyMuteState(participant: Participant, publication: TrackPublication, muted: Boolean) {
        // Participants without an identity are skipped.
        val identity = participant.identity?.value ?: return
        when (publication.kind) {
            // Video mute is stored inverted: muted=true hides the video tile, and unmuting shows
            // it again without a new TrackSubscribed.
            Track.Kind.VIDEO -> markParticipantHasVideo(identity, !muted)
            Track.Kind.AUDIO -> _remoteParticipants.update { old ->
                old.map { if (it.identity == identity) it.copy(isMuted = muted) else it }
            }
            else -> Unit
        }
    }

    /**
     * Each failing precondition sets Failed before throwing, so state collectors see the reason
     * even when the caller drops the exception.
     */
    override suspend fun join(params: CallJoinParams) {
        // DEBUG level 會輸出 LiveKit SDK 內部 signal / ICE / track publish 事件。
        LiveKit.loggingLevel = LoggingLevel.DEBUG
        // Only the token length is logged, never the token itself.
        android.util.Log.i(
            "HermesCall",
            "join() called: provider=${params.provider} url=${params.connectUrl} room=${params.roomId} videoEnabled=${params.enableVideo} tokenLen=${params.token.length}",
        )

        // 前置檢查：URL 或 token 為空時直接擋下。
        if (params.connectUrl.isBlank()) {
            // Validation runs before leaveInternal, so a rejected join does not tear down a room
            // that is already held, while state is overwritten with Failed.
            android.util.Log.e("HermesCall", "connectUrl 為空,無法連 LiveKit;後端 API 回應沒帶 connect_url")
            _state.value = CallEngineState.Failed("connectUrl 為空")
            throw IllegalStateException("connectUrl 為空,無法加入通話")
        }
        if (params.token.isBlank()) {
            android.util.Log.e("HermesCall", "token 為空,無法連 LiveKit")
            _state.value = CallEngineState.Failed("token 為空")
            throw IllegalStateException("token 為空,無法加入通話")
        }

        // Disconnects the previous room and cancels its scope first, so the old event collector
        // cannot write into the flows of the new call.
        leaveInternal()

        // error() throws IllegalStateException here; state has not been changed yet, while the
        // previous room is already gone.
        val ctx = HermesApp.appContext
            ?: error("HermesApp 未初始化,無法建立 Room (檢查 AndroidManifest android:name)")

        // 在 Main.immediate 上確認權限，回傳 (麥克風, 鏡頭) 是否已授權。
        val (micGranted, camGranted) = withContext(Dispatchers.Main.immediate) {
            // Main.immediate avoids a redispatch when join is already running on the main thread;
            // the block returns the pair destructured as (mic, camera).
            android.util.Log.i("HermesCall", "engine_step=perm_check start")
            params.joinPermissionsBlock()
        }
        if (!micGranted) {
            // 沒 mic 權限就不連線，直接 fail fast。
            _state.value = CallEngineState.Failed("使用者未授予麥克風權限,無法通話")
            // A denied microphone aborts before Connecting is set or any room is created; a denied
            // camera only turns the call into an audio-only join.
            throw IllegalStateException("RECORD_AUDIO 權限被拒")
        }
        // Example: enableVideo=true with the camera denied gives false, so the camera is never
        // published and join still succeeds.
        val enableCamNow = params.enableVideo && camGranted

        _state.value = CallEngineState.Connecting

        // With Main.immediate, event handling and control launches run on the main thread, one at
        // a time.
        val scopeNew = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        // Stored before connect so the event collector and later controls share it; leaveInternal
        // cancels it.
        scope = scopeNew

        // 自建 AudioSwitchHandler 交給 LiveKitOverrides，讓 LiveKit 使用這個 handler 管理音訊路由與 focus。
        val audioSwitchHandler = AudioSwitchHandler(ctx).apply {
            // 裝置優先序：BT headset > 有線耳機 > speaker > 聽筒。
            preferredDeviceList = listOf(
                AudioDevice.BluetoothHeadset::class.java,
                AudioDevice.WiredHeadset::class.java,
                AudioDevice.Speakerphone::class.java,
                AudioDevice.Earpiece::class.java,
            )
            forceHandleAudioRouting = true
            manageAudioFocus = true
        }
        val r = LiveKit.create(
            appContext = ctx,
            options = RoomOptions(
                adaptiveStream = true,
                dynacast = true,
            ),
            overrides = LiveKitOverrides(
                audioOptions = AudioOptions(
                    audioHandler = audioSwitchHandler,
                ),
            ),
        )
        // If connect or publishing throws, the catch below calls leaveInternal, which clears this
        // field again.
        room = r

        // 事件 collector：另起 child launch，與 connect 平行；leave() 會 cancel scope 順便結束。
        scopeNew.launch { observeRoomEvents(r) }

        // Connect, microphone, then optional camera run in this order; an exception in any of them
        // reaches the catch, which marks Failed and tears down.
        try {
            Log.i("HermesCall", "calling Room.connect(...)")
            // Suspends until connected or throws; RoomEvent.Connected may set Connected through
            // the collector before this returns.
            r.connect(params.connectUrl, params.token, ConnectOptions())
            Log.i("HermesCall", "Room.connect() returned OK,publishing mic")
            r.localParticipant.setMicrophoneEnabled(true)
            Log.i("HermesCall", "setMicrophoneEnabled(true) done")
            // Uses the value computed after the permission check, not params.enableVideo directly.
            if (enableCamNow) {
                r.localParticipant.setCameraEnabled(true)
            }
            // 切到通話模式；audio handler 選定喇叭時才開啟喇叭；失敗忽略。
            runCatching {
                // Wrapped in runCatching so audio mode errors never fail an otherwise connected
                // join.
                val audio = ctx.getSystemService(Context.AUDIO_SERVICE) as? android.media.AudioManager
                audio?.mode = android.media.AudioManager.MODE_IN_COMMUNICATION
                // The speaker flag is only forced on when the handler has picked the speakerphone;
                // other routes are left to the handler.
                if (audioSwitchHandler.selectedAudioDevice is AudioDevice.Speakerphone) {
                    audio?.isSpeakerphoneOn = true
                }
                android.util.Log.i("HermesCall", "AudioManager mode=IN_COMMUNICATION speaker=${audio?.isSpeakerphoneOn}")
            }
            // RoomEvent.Connected 可能已經先設過 Connected。
            if (_state.value !is CallEngineState.Connected) {
                // Guarded so a Connected already written by the event collector is not written
                // again.
                _state.value = CallEngineState.Connected
            }
        } catch (e: Exception) {
            // Failed is set before leaveInternal, which never touches state, so the failure
            // message survives the cleanup; the exception is then rethrown unchanged.
            android.util.Log.e("HermesCall", "Room.connect 拋例外", e)
            _state.value = CallEngineState.Failed(e.message ?: "connect failed")
            leaveInternal()
            throw e
        }
    }

    /** 訂閱 Room events 並 forward 到 state / track / participant flows。 */
    private suspend fun observeRoomEvents(r: Room) {
        // Collects until the scope is cancelled; each branch only writes flows, so they change in
        // event order on the main thread.
        r.events.events.collect { event ->
            when (event) {
                is RoomEvent.Connected -> {
                    // A Failed state wins over a late Connected, so an earlier failure is not
                    // hidden.
                    if (_state.value !is CallEngineState.Failed) {
                        _state.value = CallEngineState.Connected
                    }
                }
                is RoomEvent.Disconnected -> {
                    // Only a non-Idle state turns into Failed with the SDK reason; the track and
                    // participant flows are cleared either way.
                    if (_state.value !is CallEngineState.Idle) {
                        _state.value = CallEngineState.Failed("disconnected: ${event.reason}")
                    }
                    _localVideoTrack.value = null
                    _remoteVideoTracks.value = emptyMap()
                    _remoteParticipants.value = emptyList()
                }
                // participant 生命週期：維護成員列表與 display name。
                is RoomEvent.ParticipantConnected -> {
                    addOrUpdateParticipant(event.participant)
                }
                is RoomEvent.ParticipantDisconnected -> {
                    // return@collect skips only this event; the collector keeps running.
                    val identity = event.participant.identity?.value ?: return@collect
                    // The list entry and the video track are removed together, so no tile remains
                    // for someone who left.
                    _remoteParticipants.update { old -> old.filterNot { it.identity == identity } }
                    _remoteVideoTracks.update { old -> old - identity }
                }
                is RoomEvent.ParticipantNameChanged -> {
                    // The cast turns a local participant's name change into null, which
                    // addOrUpdateParticipant ignores.
                    addOrUpdateParticipant(event.participant as? RemoteParticipant)
                }
                is RoomEvent.FailedToConnect -> {
                    // Sets Failed unconditionally, unlike the guarded Connected branch.
                    _state.value = CallEngineState.Failed(event.error.message ?: "failed to connect")
                }
                is RoomEvent.Reconnecting -> {
                    // Participant and track flows are kept across Reconnecting and Reconnected;
                    // only the engine state changes.
                    _state.value = CallEngineState.Connecting
                }
                is RoomEvent.Reconnected -> {
                    _state.value = CallEngineState.Connected
                }
                // LocalTrackSubscribed：自己 publish 的鏡頭 track，供本機 PiP 顯示。
                is RoomEvent.LocalTrackSubscribed -> {
                    val track = event.publication.track
                    // Only the camera source becomes the local preview; a local screen-share track
                    // never does.
                    if (track is VideoTrack && event.publication.source == Track.Source.CAMERA) {
                        _localVideoTrack.value = track
                    }
                }
                // TrackUnpublished：自己 publish 的本機影片 track 消失時清掉。
                is RoomEvent.TrackUnpublished -> {
                    val track = event.publication.track
                    // Reference comparison: any other unpublished track, remote ones included,
                    // leaves the preview alone.
                    if (track === _localVideoTrack.value) {
                        _localVideoTrack.value = null
                    }
                }
                // TrackSubscribed：對端的 track 被本地 subscribe。Video → 加入 map 供 CallScreen 渲染，
                // 同時 upsert participant 確保有 display name。
                is RoomEvent.TrackSubscribed -> {
                    // The upsert runs for every track kind, so an audio-only participant still
                    // appears in the list.
                    addOrUpdateParticipant(event.participant)
                    val track = event.track
                    if (track is VideoTrack) {
                        val identity = event.participant.identity?.value ?: return@collect
                        // Replaces any earlier video track stored under the same identity.
                        _remoteVideoTracks.update { old -> old + (identity to track) }
                        // hasVideo follows the publication's mute flag at subscribe time, e.g. a
                        // camera published muted gives hasVideo=false until TrackUnmuted.
                        markParticipantHasVideo(identity, hasVideo = !event.publication.muted)
                    }
                }
                // TrackMuted / TrackUnmuted — 對端 mute/unmute，更新 participant 狀態讓 UI 即時反映。
                is RoomEvent.TrackMuted -> applyMuteState(event.participant, event.publication, muted = true)
                is RoomEvent.TrackUnmuted -> applyMuteState(event.participant, event.publication, muted = false)
                // TrackUnsubscribed：移除對應的 video track。用 track 參考比較而非 identity 來刪除 map entry。
                is RoomEvent.TrackUnsubscribed -> {
                    val track = event.track
                    if (track is VideoTrack) {
                        val identity = event.participant.identity?.value
                        // Every entry whose value is this exact instance is removed, e.g. map {a:
                        // T1} and an unsubscribe of T2 for a leaves T1 in place.
                        _remoteVideoTracks.update { old -> old.filterValues { it !== track } }
                        if (identity != null) {
                            markParticipantHasVideo(identity, hasVideo = false)
                        }
                    }
                }
                else -> {
                    // 其餘事件不 forward 給 UI。
                }
            }
        }
    }

    /**
     * leaveInternal never touches state, so Idle is written here after the cleanup; a Disconnected
     * arriving later then finds Idle and does not report Failed.
     */
    override suspend fun leave() {
        leaveInternal()
        _state.value = CallEngineState.Idle
    }

    /** leave() 內部共用；也被 join() 啟動前呼叫，確保之前的 room 已被清乾淨。 */
    private fun leaveInternal() {
        // The field is nulled right after disconnect so control methods called afterwards return
        // early.
        room?.disconnect()
        room = null
        // Cancelling ends the event collector and any control coroutine still running, e.g. a
        // pending setCameraEnabled.
        scope?.cancel()
        scope = null
        // Cleared directly instead of relying on a Disconnected event, because the collector was
        // cancelled just above.
        _localVideoTrack.value = null
        _remoteVideoTracks.value = emptyMap()
        _remoteParticipants.value = emptyList()
        // 停掉進行中的 ScreenCaptureService，並解除 LiveKit ScreenCaptureService 的 bind。
        HermesApp.appContext?.let { ctx ->
            im.hermes.client.call.ScreenCaptureService.stop(ctx)
            // Does nothing when no LiveKit capture connection is recorded.
            unbindLiveKitScreenCaptureService(ctx)
        }
        // Reset unconditionally, even when there is no app context.
        _screenShareActive.value = false
    }

    // ── UI 控制 ────────────────────────────────────────────────

    override fun setMicMuted(muted: Boolean) {
        // Fire-and-forget: returns before the SDK call completes and does nothing without a room
        // or scope; mute is expressed as disabling the microphone.
        val r = room ?: return
        scope?.launch { r.localParticipant.setMicrophoneEnabled(!muted) }
    }

    override fun setCameraEnabled(enabled: Boolean) {
        val r = room ?: return
        // Same pattern as setMicMuted; enabling does not consult the camera permission checked in
        // join.
        scope?.launch { r.localParticipant.setCameraEnabled(enabled) }
    }

    /**
     * Android 12+ 透過 setCommunicationDevice 指定通話路由：`on=true` → TYPE_BUILTIN_SPEAKER，
     * `on=false` → TYPE_BUILTIN_EARPIECE。低版本走 deprecated 的 `isSpeakerphoneOn`。
     * 失敗只 log 不 throw。
     */
    override fun setSpeakerphoneOn(on: Boolean) {
        // Needs no room: routing goes straight to the system AudioManager, and a missing app
        // context returns silently.
        val ctx = HermesApp.appContext ?: return
        runCatching {
            val am = ctx.getSystemService(Context.AUDIO_SERVICE) as? android.media.AudioManager ?: return@runCatching
            // The mode is forced to IN_COMMUNICATION on every call, including on=false.
            am.mode = android.media.AudioManager.MODE_IN_COMMUNICATION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val targetType = if (on) android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                                 else android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                // The first available device of the target type is chosen; when none matches and
                // on=true, routing stays as it was.
                am.availableCommunicationDevices.firstOrNull { it.type == targetType }?.let { device ->
                    am.setCommunicationDevice(device)
                } ?: run {
                    // 找不到目標裝置：要關喇叭時清掉指定的通話裝置。
                    if (!on) am.clearCommunicationDevice()
                }
            } else {
                // Below API 31 only the legacy speaker flag is toggled.
                @Suppress("DEPRECATION")
                am.isSpeakerphoneOn = on
            }
        }.onFailure { e ->
            android.util.Log.w("HermesCall", "LiveKit speakerphone toggle failed", e)
        }
    }

    // ── 裝置列舉 ────────────────────────────────────────────────

    /**
     * 用 AudioManager.getDevices(GET_DEVICES_INPUTS/OUTPUTS) 列音頻裝置；Camera2 列鏡頭。
     * 每次呼叫都重新 snapshot；失敗回空清單。
     */
    override fun listDevices(kind: DeviceKind): List<DeviceInfo> {
        // A missing context and any exception both yield an empty list, so callers cannot tell an
        // empty device list from a failure.
        val ctx = HermesApp.appContext ?: return emptyList()
        return runCatching {
            when (kind) {
                // The requested kind is passed through so each DeviceInfo carries it; audio ids
                // are the AudioDeviceInfo id turned into a string.
                DeviceKind.AUDIO_INPUT -> listAudioDevices(ctx, android.media.AudioManager.GET_DEVICES_INPUTS, kind)
                DeviceKind.AUDIO_OUTPUT -> listAudioDevices(ctx, android.media.AudioManager.GET_DEVICES_OUTPUTS, kind)
                DeviceKind.VIDEO_INPUT -> listCameras(ctx)
            }
        }.getOrDefault(emptyList())
    }

    private fun listAudioDevices(
        ctx: Context,
        flag: Int,
        kind: DeviceKind,
    ): List<DeviceInfo> {
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as? android.media.AudioManager
            ?: return emptyList()
        // The order follows getDevices; excluded types are dropped before labels are built.
        return am.getDevices(flag)
            .filter { isUserFacingAudio(it) }
            .map { dev ->
                DeviceInfo(
                    id = dev.id.toString(),
                    label = audioDeviceLabel(dev),
                    kind = kind,
                )
            }
    }

    /**
     * 過濾技術性／不該列進 picker 的 device：
     *  - 類比／數位線路、FM、FM / TV tuner
     *  - TYPE_TELEPHONY、TYPE_AUX_LINE、TYPE_REMOTE_SUBMIX
     */
    private fun isUserFacingAudio(d: android.media.AudioDeviceInfo): Boolean = when (d.type) {
        // Any type not listed here, including types this code does not name, counts as
        // user-facing.
        android.media.AudioDeviceInfo.TYPE_LINE_ANALOG,
        android.media.AudioDeviceInfo.TYPE_LINE_DIGITAL,
        android.media.AudioDeviceInfo.TYPE_FM,
        android.media.AudioDeviceInfo.TYPE_REMOTE_SUBMIX,
        android.media.AudioDeviceInfo.TYPE_FM_TUNER,
        android.media.AudioDeviceInfo.TYPE_TV_TUNER,
        android.media.AudioDeviceInfo.TYPE_TELEPHONY,
        android.media.AudioDeviceInfo.TYPE_AUX_LINE -> false
        else -> true
    }

    /**
     * 常見 type → 中文短標籤，其餘為 "其他音訊裝置"。
     * Android 9+ 若 productName 非空白且不是 "Android"，附加在標籤後面。
     */
    private fun audioDeviceLabel(d: android.media.AudioDeviceInfo): String {
        // Example: a Bluetooth SCO device whose productName is "X1" gives "藍牙 SCO · X1"; with
        // productName "Android" it gives just "藍牙 SCO".
        val type = when (d.type) {
            android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "聽筒"
            android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "揚聲器"
            android.media.AudioDeviceInfo.TYPE_BUILTIN_MIC -> "內建麥克風"
            android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "藍牙 SCO"
            android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "藍牙 A2DP"
            android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET -> "有線耳機 (含麥)"
            android.media.AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "有線耳機"
            android.media.AudioDeviceInfo.TYPE_USB_HEADSET -> "USB 耳機"
            android.media.AudioDeviceInfo.TYPE_USB_DEVICE -> "USB 音訊"
            android.media.AudioDeviceInfo.TYPE_USB_ACCESSORY -> "USB 配件"
            android.media.AudioDeviceInfo.TYPE_HEARING_AID -> "助聽器"
            android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE -> "揚聲器 (安全模式)"
            android.media.AudioDeviceInfo.TYPE_DOCK -> "底座"
            android.media.AudioDeviceInfo.TYPE_HDMI -> "HDMI"
            android.media.AudioDeviceInfo.TYPE_HDMI_ARC -> "HDMI ARC"
            android.media.AudioDeviceInfo.TYPE_BLE_HEADSET -> "藍牙耳機"
            android.media.AudioDeviceInfo.TYPE_BLE_SPEAKER -> "藍牙喇叭"
            android.media.AudioDeviceInfo.TYPE_BLE_BROADCAST -> "藍牙廣播"
            else -> "其他音訊裝置"
        }
        // productName 只在 Android 9+（API 28）才存在；低版只用 type label。
        val brand = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            d.productName?.toString()?.takeIf { it.isNotBlank() && it != "Android" }
        } else null
        return if (brand != null) "$type · $brand" else type
    }

    private fun listCameras(ctx: Context): List<DeviceInfo> {
        // Camera ids come straight from Camera2 and are later passed unchanged to switchCamera as
        // the deviceId.
        val cm = ctx.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return emptyList()
        return cm.cameraIdList.map { id ->
            val facing = runCatching { cm.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) }.getOrNull()
            val label = when (facing) {
                CameraCharacteristics.LENS_FACING_FRONT -> "前置鏡頭 #$id"
                CameraCharacteristics.LENS_FACING_BACK -> "後置鏡頭 #$id"
                CameraCharacteristics.LENS_FACING_EXTERNAL -> "外接鏡頭 #$id"
                else -> "鏡頭 #$id"
            }
            DeviceInfo(id = id, label = label, kind = DeviceKind.VIDEO_INPUT)
        }
    }

    /**
     * 記下最新的裝置設定；只在鏡頭選擇確實改變且 room 存在時，才在 live room 切換鏡頭。
     */
    override fun applyDeviceSettings(settings: DeviceSettings) {
        // The previous value is read before overwriting, so the change check compares with the
        // last call, not with the live camera.
        val prev = pendingSettings
        pendingSettings = settings
        val videoInputId = settings.videoInputId
        // Only a change of videoInputId triggers work; other fields are only stored. Example: prev
        // null and new id "1" switches, and "1" again does nothing.
        if (videoInputId != prev?.videoInputId) {
            // Without a room it returns after storing, and join never reads pendingSettings, so
            // the choice is not replayed at the next join.
            val r = room ?: return
            scope?.launch {
                // The camera publication is looked up when the coroutine runs; with no published
                // camera, or a new id of null, no switch happens.
                val cameraTrack = r.localParticipant.getTrackPublication(Track.Source.CAMERA)?.track as? LocalVideoTrack
                if (videoInputId != null) {
                    cameraTrack?.switchCamera(deviceId = videoInputId)
                }
            }
        }
    }

    // ── 分享螢幕 ────────────────────────────────────────────────

    override fun listScreenSources(): List<ScreenShareSource> {
        // MediaProjection 的來源選單由系統 Intent 呈現而非 enumerate，因此只回一個代表「整個螢幕」的項目。
        return listOf(ScreenShareSource(id = ANDROID_FULL_SCREEN_ID, label = "整個螢幕", isWindow = false))
    }

    /**
     * 分享螢幕：由 [startScreenShareWork] 取得通知權限與 MediaProjection 授權，啟動並 bind 擷取服務後，
     * 才以授權結果呼叫 setScreenShareEnabled(true, intent)。沒有 room、scope 或 app context 時不做事。
     */
    override fun startScreenShare(source: ScreenShareSource, options: ScreenShareOptions) {
        // Each missing prerequisite returns silently without touching _screenShareActive.
        val r = room ?: return
        val s = scope ?: return
        val ctx = HermesApp.appContext ?: return
        // Runs in the call scope, so cancelling the scope in leaveInternal also stops a share
        // start that is still waiting.
        s.launch { startScreenShareWork(ctx, this@LiveKitAndroidDriver, r) }
    }

    override fun stopScreenShare() {
        val r = room
        val scopeShare = scope
        val ctx = HermesApp.appContext
        // 先設 false 讓 UI 立即反應，不等 setScreenShareEnabled(false) 完成。
        _screenShareActive.value = false
        // runCatching keeps a failure while disabling from surfacing in the scope; the services
        // below are stopped whether or not a room exists.
        if (r != null && scopeShare != null) {
            scopeShare.launch {
                runCatching { r.localParticipant.setScreenShareEnabled(false) }
            }
        }
        if (ctx != null) {
            im.hermes.client.call.ScreenCaptureService.stop(ctx)
            unbindLiveKitScreenCaptureService(ctx)
        }
    }

    /**
     * bind LiveKit SDK 自帶的 ScreenCaptureService 並以前景通知啟動。
     * 3 秒內未連上或 bind 失敗時回傳 false。
     */
    internal suspend fun bindLiveKitScreenCaptureService(ctx: Context): Boolean {
        // The channel is created once; an existing channel with this id is reused with its current
        // settings.
        val channelId = "livekit_screen_capture"
        // 註冊 LiveKit 前景服務通知所用的 channel。
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if (nm != null && nm.getNotificationChannel(channelId) == null) {
            val ch = NotificationChannel(
                channelId,
                "螢幕分享 (LiveKit)",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                setShowBadge(false)
                description = "通話螢幕分享執行中 — 由媒體層維持"
            }
            nm.createNotificationChannel(ch)
        }
        val builder = Notification.Builder(ctx, channelId)
            .setContentTitle("sparrow 通話螢幕分享中")
            .setContentText("LiveKit 媒體層維持中")
            .setSmallIcon(R.drawable.ic_screen_share)
            .setOngoing(true)
        // On API 31 and above the foreground notification is requested to show immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
        }
        val notification = builder.build()
        val notificationId = 51854
        // The whole bind waits at most 3_000 ms; a timeout cancels the inner coroutine, which
        // unbinds and forgets the connection, and the result becomes false.
        return withTimeoutOrNull(3_000L) {
            suspendCancellableCoroutine<Boolean> { cont ->
                val formVal = object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        // start runs before the continuation resumes, so the service is already in
                        // the foreground when the caller continues.
                        val binder = service as LiveKitScreenCaptureService.ScreenCaptureBinder
                        binder.service.start(notificationId, notification)
                        // isActive guards against resuming after a timeout or cancellation and
                        // against a second resume from a repeated callback.
                        if (cont.isActive) {
                            cont.resume(true)
                        }
                    }

                    override fun onServiceDisconnected(name: ComponentName?) = Unit
                }
                // Recorded before bindService so unbindLiveKitScreenCaptureService can release it
                // even when onServiceConnected never arrives.
                lkScreenCaptureConnection = formVal
                val ok = ctx.bindService(
                    Intent(ctx, LiveKitScreenCaptureService::class.java),
                    formVal,
                    Context.BIND_AUTO_CREATE,
                )
                // A refused bind resumes false at once instead of waiting for the timeout.
                if (!ok && cont.isActive) cont.resume(false)
                // Only cancellation unbinds here; after a successful resume the connection stays
                // bound until unbindLiveKitScreenCaptureService runs.
                cont.invokeOnCancellation {
                    runCatching { ctx.unbindService(formVal) }
                    lkScreenCaptureConnection = null
                }
            }
        } ?: false
    }

    /**
     * Volatile so writes from the bind routine and the unbind helper are visible across threads;
     * null means there is nothing to unbind.
     */
    @Volatile
    internal var lkScreenCaptureConnection: ServiceConnection? = null

    internal fun unbindLiveKitScreenCaptureService(ctx: Context) {
        // Reads the connection once and clears it after unbinding, so a second call returns early;
        // runCatching swallows the exception unbindService throws for a connection that is not
        // registered.
        val conn = lkScreenCaptureConnection ?: return
        runCatching { ctx.unbindService(conn) }
        lkScreenCaptureConnection = null
    }

    private companion object {
        /**
         * Id of the single whole-screen source returned by listScreenSources.
         */
        const val ANDROID_FULL_SCREEN_ID = 0L
    }

    /**
     * Runs on the finalizer thread; it blocks on leave() only while a room is still held, and any
     * exception is discarded.
     */
    protected fun finalize() {
        if (room != null) {
            runCatching { runBlocking { leave() } }
        }
    }
}
