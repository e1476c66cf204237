/*
 * Renders the call layer above the app from AppState's call flows. CallOverlay reads the current
 * CallSession and picks what to draw: nothing when idle, the ringing screen for an incoming call,
 * the full call screen for outgoing and active calls, or a draggable bubble when minimized. A call
 * error shows a dialog in every case. The call screen reads the mute, camera, speaker,
 * screen-share and network-quality flows and sends changes through AppState setters, while answer
 * and hang-up run in state.appScope. The helpers below resolve the other party's name, keep the
 * call clock and keep the draggable windows inside the screen.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Monitor
import androidx.compose.material.icons.filled.Speaker
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.platformCurrentTimeMillis
import im.hermes.client.call.CallEngineState
import im.hermes.client.call.CallSession
import im.hermes.client.call.DeviceKind
import im.hermes.client.call.NetworkQuality
import im.hermes.client.call.VideoTarget
import im.hermes.client.call.VideoView
import im.hermes.client.i18n.tr
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fixed colours for the call backdrop, the answer button and minimized bubble, and hang-up or
 * decline.
 */
private val CallBackground = Color(0xFF1B1F24)
private val AnswerGreen = Color(0xFF2E7D32)
private val HangUpRed = Color(0xFFC62828)

/**
 * The call, drawn over every page: a call ringing here (answer or decline), ours ringing there, the
 * call itself with its controls, or a bubble while minimized; and the dialog of a call failure.
 */
@Composable
fun CallOverlay(state: AppState) {
    val session by state.callSession.collectAsState()
    val error by state.callError.collectAsState()
    // Both dialog actions clear the error by writing null straight into state._callError.
    error?.let { message ->
        AlertDialog(
            onDismissRequest = { state._callError.value = null },
            title = ComposableSingletonsCallOverlay.callErrorTitle,
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { state._callError.value = null }, content = ComposableSingletonsCallOverlay.gotItButtonText) },
        )
    }
    // Copied to a local so the is checks below can smart-cast it.
    val s = session
    // Checked after the error dialog, so an error still shows once the session is idle.
    if (s == CallSession.Idle) return
    val party = callParty(state, s)
    // The idle return comes before this state, so it is dropped while no call is up and each new
    // call opens expanded.
    var minimized by remember { mutableStateOf(false) }
    // Held here, so minimizing the call does not restart its clock.
    val activeSince = remember((s as? CallSession.Active)?.callId) { platformCurrentTimeMillis() }
    // An incoming call ignores minimized and always takes the whole screen, so it cannot be hidden
    // while ringing.
    if (minimized && s !is CallSession.Incoming) {
        MinimizedCall(party) { minimized = false }
        return
    }
    // The page below takes no touch while the call covers it.
    Box(Modifier.fillMaxSize().background(CallBackground).pointerInput(Unit) { consumeAllPointerInput() }) {
        // Everything inside draws white by default through LocalContentColor.
        CompositionLocalProvider(LocalContentColor provides Color.White) {
            // Only the call screen gets a minimize callback; the ringing screen has none.
            if (s is CallSession.Incoming) IncomingCall(state, s, party) else InCall(state, s, party, activeSince) { minimized = true }
        }
    }
}

/** Who the call is with: the caller of a call ringing here, else the conversation (or the first one in the room). */
@Composable
private fun callParty(state: AppState, s: CallSession): CallPartyInfo {
    // Reading the three flows here recomposes the caller whenever a conversation, profile or
    // participant list changes.
    val conversations by state.conversations.collectAsState()
    val profiles by state.profileCache.collectAsState()
    val participants by state.callEngine.remoteParticipants.collectAsState()
    if (s is CallSession.Incoming) {
        val p = profiles[s.info.callerId]
        // The name the call carries wins. A blank one falls back to the cached profile's display
        // name, then to empty text. The id returned is the caller's user id.
        return CallPartyInfo(s.info.callerName.ifBlank { p?.displayName.orEmpty() }, p?.avatarUrl.orEmpty(), s.info.callerId)
    }
    // Incoming returned above and Idle never reaches here, so the cast assumes any session that is
    // not Active is Outgoing.
    val convId = (s as? CallSession.Active)?.convId ?: (s as CallSession.Outgoing).convId
    val conv = conversations.firstOrNull { it.id == convId }
    // A blank conversation name falls back to the first remote participant's name; with neither,
    // the name is empty.
    val name = conv?.name?.ifBlank { null } ?: participants.firstOrNull()?.displayName.orEmpty()
    return CallPartyInfo(name, conv?.avatarUrl.orEmpty(), convId)
}

@Composable
private fun IncomingCall(state: AppState, s: CallSession.Incoming, party: CallPartyInfo) {
    // The two weighted spacers split the free height, centring the caller block between the top
    // edge and the buttons.
    Column(Modifier.fillMaxSize().systemBarsPadding().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.weight(1f))
        CallAvatar(party.name, party.avatarUrl, state.api.mediaClient, 96.dp)
        Spacer(Modifier.height(16.dp))
        Text(party.name, style = MaterialTheme.typography.headlineSmall)
        // callType 2 is the video call here and in InCall; any other value reads as voice.
        Text(tr(if (s.info.callType == 2) "callOverlay.incomingVideo" else "callOverlay.incomingVoice"))
        Spacer(Modifier.weight(1f))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Decline goes through endActiveCall with the app's scope, as hang-up does.
            CallButton(Icons.Filled.CallEnd, tr("callOverlay.decline"), HangUpRed) { state.endActiveCall(state.appScope) }
            // Answered in the state's scope: the overlay leaves this page as soon as it is answered.
            CallButton(Icons.Filled.Call, tr("callOverlay.accept"), AnswerGreen) { state.appScope.launch { acceptIncomingCall(state) } }
        }
    }
}

@Composable
private fun InCall(state: AppState, s: CallSession, party: CallPartyInfo, activeSince: Long, onMinimize: () -> Unit) {
    val engineState by state.callEngine.state.collectAsState()
    val participants by state.callEngine.remoteParticipants.collectAsState()
    val muted by state.micMuted.collectAsState()
    val cameraOn by state.cameraOn.collectAsState()
    val speakerOn by state.speakerOn.collectAsState()
    val sharing by state.screenShareActive.collectAsState()
    val quality by state.callNetworkQuality.collectAsState()
    var showShare by remember { mutableStateOf(false) }
    var showDevices by remember { mutableStateOf(false) }
    val active = s as? CallSession.Active
    val outgoing = s as? CallSession.Outgoing
    // The call type and group flag come from whichever of Active or Outgoing the session is; group
    // defaults to false.
    val video = (active?.callType ?: outgoing?.callType) == 2
    val group = active?.isGroup ?: outgoing?.isGroup ?: false
    val engine = engineState
    // The order matters. An outgoing call shows Calling whatever the engine reports, a failed
    // engine shows its reason, anything short of Connected shows Connecting, and only a connected
    // active call runs the clock. A call connected 125 s ago reads '2:05'.
    val status = when {
        active == null -> tr("callOverlay.calling")
        engine is CallEngineState.Failed -> engine.reason
        engine != CallEngineState.Connected -> tr("callOverlay.connecting")
        else -> tr("callOverlay.inCall").replace("{time}", formatCallTime(rememberSecondsSince(activeSince)))
    }
    Column(Modifier.fillMaxSize().systemBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMinimize) { Icon(Icons.Filled.KeyboardArrowDown, tr("callOverlay.minimize")) }
            Spacer(Modifier.weight(1f))
            // Only Fair and Poor raise the warning.
            if (quality == NetworkQuality.Fair || quality == NetworkQuality.Poor) {
                Text(tr("callOverlay.weakNetwork"), color = Color(0xFFFFC107), style = MaterialTheme.typography.labelMedium)
            }
        }
        // Inside the Box the videos are drawn first, so the name, status and participant list sit
        // on top of them.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (video) CallVideos(state, cameraOn)
            Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // Voice calls show the avatar; video calls leave the space to the video.
                if (!video) CallAvatar(party.name, party.avatarUrl, state.api.mediaClient, 96.dp)
                Text(party.name, style = MaterialTheme.typography.headlineSmall)
                Text(status)
                if (group) {
                    Spacer(Modifier.height(16.dp))
                    Text(tr("callOverlay.participants").replace("{n}", participants.size.toString()), style = MaterialTheme.typography.titleSmall)
                    LazyColumn(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
                        // Rows are keyed by participant identity, so each row keeps its state when
                        // people join or leave.
                        items(
                            participants.size,
                            key = ParticipantKeyAt({ it.identity }, participants),
                            contentType = ParticipantContentTypeAt(ParticipantsNullValue, participants),
                        ) { index -> ParticipantItem(participants, state, index) }
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Each toggle sends the negation of the value it was drawn with. The icon and lit
            // state follow the flow, not the tap.
            CallToggle(if (muted) Icons.Filled.MicOff else Icons.Filled.Mic, tr("callOverlay.microphone"), muted) { state.setMicMuted(!muted) }
            CallToggle(if (cameraOn) Icons.Filled.Videocam else Icons.Filled.VideocamOff, tr("callOverlay.camera"), cameraOn) { state.setCameraEnabled(!cameraOn) }
            CallToggle(Icons.Filled.Speaker, tr("callOverlay.speaker"), speakerOn) { state.setSpeakerphoneOn(!speakerOn) }
            // Screen sharing is offered only once the call is active. While sharing, the button
            // stops it directly; otherwise it opens the share dialog.
            if (active != null) {
                CallToggle(Icons.Filled.Monitor, tr(if (sharing) "callOverlay.stopShare" else "callOverlay.shareScreen"), sharing) {
                    if (sharing) state.stopScreenShare() else showShare = true
                }
            }
            // Never lit, since it opens a dialog rather than switching anything.
            CallToggle(Icons.Filled.Headset, tr("callOverlay.callDevice"), false) { showDevices = true }
        }
        Box(Modifier.fillMaxWidth().padding(bottom = 24.dp), contentAlignment = Alignment.Center) {
            CallButton(Icons.Filled.CallEnd, tr("callOverlay.hangUp"), HangUpRed) { state.endActiveCall(state.appScope) }
        }
    }
    // The dialogs are drawn outside the Column, so they overlay the whole call screen.
    if (showShare) ScreenShareDialog(state) { showShare = false }
    if (showDevices) CallDevicesDialog(state) { showDevices = false }
}

/** The other side's video over the whole area, ours in a window that can be dragged about. */
@Composable
private fun CallVideos(state: AppState, cameraOn: Boolean) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Remote video fills the box behind everything; with the camera off there is no self-view
        // window.
        VideoView(state.callEngine, VideoTarget.Remote(null), Modifier.fillMaxSize())
        if (!cameraOn) return@BoxWithConstraints
        val density = LocalDensity.current
        val width = with(density) { maxWidth.toPx() }
        val height = with(density) { maxHeight.toPx() }
        // The window size in pixels, matching the 108 × 160 dp size below, for the drag and clamp
        // bounds.
        val pipWidth = with(density) { 108.dp.toPx() }
        val pipHeight = with(density) { 160.dp.toPx() }
        // Starts at the top-right corner. It is remembered once, so after a resize only the clamp
        // effect below moves it.
        val offset = remember { mutableStateOf(Offset(width - pipWidth, 0f)) }
        // Re-runs when the box size changes, keeping the window inside the new bounds.
        LaunchedEffect(width, height) { clampPipOffset(width, height, pipWidth, pipHeight, offset) }
        // The drag input is keyed on the box size, so it restarts with current bounds after a
        // resize.
        VideoView(
            state.callEngine, VideoTarget.Local,
            Modifier.offset { IntOffset(offset.value.x.toInt(), offset.value.y.toInt()) }.size(108.dp, 160.dp)
                .clip(RoundedCornerShape(12.dp))
                .pointerInput(width, height) { dragPipGestures(width, pipWidth, height, pipHeight, offset) },
        )
    }
}

/** The minimized call: a bubble that can be dragged about and opens the call again when tapped. */
@Composable
private fun MinimizedCall(party: CallPartyInfo, onExpand: () -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        val width = with(density) { maxWidth.toPx() }
        val height = with(density) { maxHeight.toPx() }
        val bubble = with(density) { 64.dp.toPx() }
        // Starts at the right edge, a third of the way down. It is remembered without keys, so it
        // keeps its place while shown.
        val offset = remember { mutableStateOf(Offset(width - bubble, height / 3)) }
        // Drag is handled before the click, with the box size as keys so the bounds stay current.
        Box(
            Modifier.offset { IntOffset(offset.value.x.toInt(), offset.value.y.toInt()) }.size(64.dp).clip(CircleShape).background(AnswerGreen)
                .pointerInput(width, height) { dragMinimizedCallBubble(width, bubble, height, offset) }
                .clickable(onClick = onExpand),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Call, party.name, tint = Color.White) }
    }
}

/** The devices of the call (microphone, speaker, camera); the choice is kept for later calls. */
@Composable
private fun CallDevicesDialog(state: AppState, onDismiss: () -> Unit) {
    val settings by state.deviceSettings.collectAsState()
    // A counter from the engine that keys the device lists below, so a bump lists the devices
    // again.
    val tick by state.callEngine.deviceChangeTick.collectAsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsCallOverlay.callDeviceTitle,
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // One section per device kind, in the order microphone, speaker, camera.
                for ((kind, label) in listOf(DeviceKind.AUDIO_INPUT to "callOverlay.microphone", DeviceKind.AUDIO_OUTPUT to "callOverlay.speaker", DeviceKind.VIDEO_INPUT to "callOverlay.camera")) {
                    val devices = remember(kind, tick) { state.listCallDevices(kind) }
                    // The stored device id for this kind; null means the system default.
                    val chosen = when (kind) {
                        DeviceKind.AUDIO_INPUT -> settings.audioInputId
                        DeviceKind.AUDIO_OUTPUT -> settings.audioOutputId
                        DeviceKind.VIDEO_INPUT -> settings.videoInputId
                    }
                    // Copies the current settings with only this kind's id changed, so picking a
                    // microphone leaves the speaker and camera as they are.
                    val pick = { id: String? ->
                        state.applyDeviceSettings(when (kind) {
                            DeviceKind.AUDIO_INPUT -> settings.copy(audioInputId = id)
                            DeviceKind.AUDIO_OUTPUT -> settings.copy(audioOutputId = id)
                            DeviceKind.VIDEO_INPUT -> settings.copy(videoInputId = id)
                        })
                    }
                    Text(tr(label), style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 12.dp))
                    // The system-default row is ticked when no id is stored, and picking it stores
                    // null.
                    DeviceRow(chosen == null, { pick(null) }, deviceSettingsSystemDefault)
                    if (devices.isEmpty()) deviceSettingsNoDevices()
                    // A device row is ticked when its id equals the stored one; a stored id that
                    // is no longer listed ticks no row.
                    devices.forEach { d -> DeviceRow(d.id == chosen, { pick(d.id) }) { Text(d.label) } }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsCallOverlay.doneButtonText) },
    )
}

@Composable
private fun DeviceRow(selected: Boolean, onClick: () -> Unit, label: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { label() }
        // The tick sits at the end, after the weighted label has taken the rest of the width.
        if (selected) deviceSettingsPrimaryCheck()
    }
}

/** A round action with its label below; the whole of it is the button. */
@Composable
private fun CallButton(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // The clickable wraps both icon and label, so the whole column is the touch target, announced
    // as a button.
    Column(Modifier.clickable(role = Role.Button, onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(64.dp).clip(CircleShape).background(color), contentAlignment = Alignment.Center) {
            Icon(icon, null, tint = Color.White)
        }
        Text(label, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 6.dp))
    }
}

/** An in-call switch: lit while [on]. */
@Composable
private fun CallToggle(icon: ImageVector, label: String, on: Boolean, onClick: () -> Unit) =
    CallButton(icon, label, if (on) Color.White.copy(alpha = 0.35f) else Color.White.copy(alpha = 0.12f), onClick)

/** Whole seconds since [since] (ms), counting on. */
@Composable
private fun rememberSecondsSince(since: Long): Int = produceState(0, since) {
    // produceState restarts this loop when since changes and stops it when the caller leaves
    // composition. since comes from activeSince, which changes only when a new active call id
    // appears.
    while (true) {
        // Integer division truncates, so 61 999 ms gives 61. The delay is not aligned to the
        // second, so the shown time can trail by up to about a second.
        value = ((platformCurrentTimeMillis() - since) / 1_000).toInt()
        delay(1_000)
    }
}.value

/**
 * Minutes are not wrapped into hours: 125 gives '2:05' and 3725 gives '62:05'.
 */
private fun formatCallTime(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)

/** One person in a group call: name, and whether they are muted or without video. */
@Composable
internal fun ParticipantRow(name: String, isMuted: Boolean, isAudioOnly: Boolean) {
    // The name takes the free width, and the mute and no-video icons appear independently at the
    // end.
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(name, Modifier.weight(1f))
        if (isMuted) Icon(Icons.Filled.MicOff, tr("callOverlay.muted"), Modifier.size(18.dp))
        if (isAudioOnly) Icon(Icons.Filled.VideocamOff, tr("callOverlay.audioOnly"), Modifier.size(18.dp))
    }
}

/**
 * The name to show for a call participant: the name the RTC provider gives, else the profile of the
 * user whose id [identity] is, else the identity itself.
 */
@Composable
internal fun rememberRemoteDisplayName(appState: AppState, identity: String, displayName: String?): String {
    val profiles by appState.profileCache.collectAsState()
    // Recomputed only when the identity, the given name or the profile cache changes.
    return remember(identity, displayName, profiles) {
        // A given name equal to the identity counts as missing. For identity '42' with name '42',
        // the cached profile of user 42 supplies the name if it is not blank, else '42' is shown.
        // A non-numeric identity skips the profile lookup.
        displayName?.takeIf { it.isNotBlank() && it != identity }
            ?: identity.toLongOrNull()?.let { profiles[it]?.displayName }?.ifBlank { null }
            ?: identity
    }
}
