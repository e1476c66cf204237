package im.hermes.client.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.AndroidPermissionsHost
import im.hermes.client.AndroidScreenSharePermissionHost
import im.hermes.client.AppState
import im.hermes.client.TestUsers
import im.hermes.client.call.CallEngineState
import im.hermes.client.call.CallLifecycleService
import im.hermes.client.call.CallSession
import im.hermes.client.i18n.I18n
import im.hermes.client.push.CallActionReceiver
import im.hermes.client.push.PlatformPushIntentBridge
import im.hermes.client.ui.theme.SparrowTheme
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubkeystore.AndroidKeyStoreProvider

/** Calls between users, each with a real AppState showing its call page and call overlay, against the replacement server. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class CallTest {
    @get:Rule(order = 0)
    val host = TestRule { base, _ ->
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        AndroidKeyStoreProvider.install()
        TestUsers.screenCapture(app)
        base
    }

    // Effects run on the main thread as the test advances its clock: with the default (unconfined) one, a call
    // event could resume the overlay's collector on the socket's thread, and that side was left drawn as before.
    @get:Rule(order = 1)
    @OptIn(ExperimentalTestApi::class)
    val compose = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())

    @get:Rule(order = 2)
    val users = TestUsers { waitFor(it) }

    private lateinit var activity: ComponentActivity

    @Before
    fun start() {
        // The bridge replays its last call to each new AppState; a call no server knows rings nothing.
        PlatformPushIntentBridge.publishIfCallIntent(Intent().putExtra("website.sparrow.app.extra.FROM_PUSH", true)
            .putExtra("website.sparrow.app.extra.CALL_ID", Long.MAX_VALUE))
        // As MainActivity does in onCreate: the hosts that ask for (here: find granted) microphone and camera, and for screen capture.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).create()
        activity = host.get()
        AndroidPermissionsHost.attach(activity)
        AndroidScreenSharePermissionHost.attach(activity)
        host.start().resume()
    }

    @After
    fun stop() {
        AndroidScreenSharePermissionHost.detach()
        AndroidPermissionsHost.detach()
    }

    // The engines run on the main thread: its queue is run while waiting.
    private fun waitFor(check: () -> Boolean) = compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); check() }

    /** Signed-in users whose realtime sockets are up (the last one's session is the saved one). */
    private fun signedIn(vararg emails: String) = users.withKeys(*emails).onEach { s -> waitFor { s.ws.connected.value } }

    private fun AppState.id() = currentUser.value!!.id

    /** Each user's call page with the call overlay over it, as App composes them, side by side. */
    private fun show(vararg who: AppState) = compose.setContent {
        SparrowTheme(darkTheme = false) {
            Row {
                who.forEachIndexed { i, s ->
                    Box(Modifier.weight(1f).testTag("side$i")) {
                        CallScreen(s) {}
                        CallOverlay(s)
                    }
                }
            }
        }
    }

    private fun on(side: Int, m: SemanticsMatcher) = m and hasAnyAncestor(hasTestTag("side$side"))
    private fun shows(side: Int, m: SemanticsMatcher) = compose.onAllNodes(on(side, m)).fetchSemanticsNodes().isNotEmpty()
    private fun shows(side: Int, key: String) = shows(side, hasText(I18n.get(key).substringBefore("{").trim(), substring = true))
    private fun click(side: Int, key: String) = compose.onNode(on(side, hasText(I18n.get(key)))).performClick()
    private fun connected(vararg who: AppState) = who.all { it.callEngine.state.value == CallEngineState.Connected }

    /** A and B shown side by side, A calling B in their direct conversation with [call]. */
    private fun aCallsB(call: suspend (AppState, Long) -> Unit): Triple<AppState, AppState, Long> {
        val (a, b) = signedIn("a@x.test", "b@x.test")
        val conv = runBlocking { a.api.createDirect(b.id()).getOrThrow().id }
        show(a, b)
        runBlocking { call(a, conv) }
        return Triple(a, b, conv)
    }

    @Test
    fun directCallRingsIsAnsweredJoinsTheRoomAndEndsInBothHistories() {
        val (a, b) = aCallsB(::startChatCall)
        waitFor { shows(1, "callOverlay.incomingVoice") }
        assertTrue(shows(0, "callOverlay.calling"))

        click(1, "callOverlay.accept")
        waitFor { shows(0, "callOverlay.inCall") && shows(1, "callOverlay.inCall") }
        // Both drivers are in the server's room and see each other.
        assertTrue(connected(a, b))
        assertEquals(b.id().toString(), a.callEngine.remoteParticipants.value.single().identity)
        assertEquals(a.id().toString(), b.callEngine.remoteParticipants.value.single().identity)

        click(0, "callOverlay.hangUp")
        waitFor { a.callSession.value == CallSession.Idle && b.callSession.value == CallSession.Idle }
        waitFor { shows(0, "call.outgoing") && shows(1, "call.incoming") }
        waitFor { b.callEngine.state.value == CallEngineState.Idle }
        waitFor { a.callHistory.value.singleOrNull()?.status == 2 }
    }

    @Test
    fun declinedCallEndsForBothAndARefusedCallShowsTheError() {
        val (a, b, conv) = aCallsB { s, conv -> s.startConversationCall(conv, 2) }
        waitFor { shows(1, "callOverlay.incomingVideo") }
        click(1, "callOverlay.decline")
        waitFor { a.callSession.value == CallSession.Idle && b.callSession.value == CallSession.Idle }
        waitFor { shows(0, "call.declined") && shows(1, "call.declined") }

        // Once B blocks A, the server refuses A's call and the overlay says why.
        runBlocking { b.api.blockUser(a.id()).getOrThrow() }
        runBlocking { a.startConversationCall(conv, 1) }
        waitFor { compose.onAllNodes(hasText(I18n.get("callOverlay.callErrorTitle"))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(I18n.get("callOverlay.gotIt"))).performClick()
        waitFor { a.callError.value == null }
    }

    @Test
    fun answerFromTheNotificationAnswersWithoutRinging() {
        val (a, b, conv) = aCallsB { s, conv -> s.startConversationCall(conv, 1) }
        val callId = (a.callSession.value as CallSession.Outgoing).callId
        // What CallActionReceiver's Answer hands MainActivity, which publishes it.
        CallActionReceiver().onReceive(compose.activity, Intent(CallActionReceiver.ACTION_ACCEPT)
            .putExtra(CallActionReceiver.EXTRA_CALL_ID, callId)
            .putExtra("website.sparrow.app.extra.CONV_ID", conv))
        PlatformPushIntentBridge.publishIfCallIntent(shadowOf(compose.activity).nextStartedActivity)
        waitFor { b.callSession.value is CallSession.Active && a.callSession.value is CallSession.Active }
        waitFor { connected(a, b) }
    }

    @Test
    fun declineFromTheNotificationStopsTheRingingInTheRunningApp() {
        val (a, b) = aCallsB { s, conv -> s.startConversationCall(conv, 1) }
        waitFor { b.callSession.value is CallSession.Incoming }
        val callId = (a.callSession.value as CallSession.Outgoing).callId
        // The notification's Decline as the host delivers it; the receiver uses the saved session (B's, signed in last).
        compose.activity.sendBroadcast(Intent(compose.activity, CallActionReceiver::class.java)
            .setAction(CallActionReceiver.ACTION_REJECT).putExtra(CallActionReceiver.EXTRA_CALL_ID, callId))
        waitFor { b.callSession.value == CallSession.Idle && a.callSession.value == CallSession.Idle }
        assertEquals(3, users.server.calls[callId]!!.status)
    }

    @Test
    fun swipingTheTaskAwayDuringACallEndsIt() {
        val (a, b) = aCallsB { s, conv -> s.startConversationCall(conv, 1) }
        waitFor { b.callSession.value is CallSession.Incoming }
        runBlocking { b.acceptIncomingCall() }
        waitFor { a.callSession.value is CallSession.Active }
        // The call service outlives the task; its onTaskRemoved runs the hook of the last AppState made (B's).
        Robolectric.buildService(CallLifecycleService::class.java).create().get().onTaskRemoved(null)
        waitFor { a.callSession.value == CallSession.Idle && b.callSession.value == CallSession.Idle }
        waitFor { users.server.calls.values.single().status == 2 }
    }

    @Test
    fun groupCallIsStartedAnsweredAndJoinedAndShowsWhoIsMuted() {
        val (a, b, c) = signedIn("a@x.test", "b@x.test", "c@x.test")
        val group = runBlocking { a.api.createGroup("crew", memberIds = listOf(b.id(), c.id())).getOrThrow() }
        show(a, b, c)
        runBlocking { startGroupVoiceCall(a, group) }
        waitFor { shows(1, "callOverlay.incomingVoice") && shows(2, "callOverlay.incomingVoice") }
        assertEquals(group.convId, c.ongoingGroupCalls.value[group.convId]?.convId)

        // B answers the ring; C turns it down, then joins from the group's ongoing call.
        click(1, "callOverlay.accept")
        click(2, "callOverlay.decline")
        waitFor { a.callSession.value is CallSession.Active && connected(a, b) }
        waitFor { c.ongoingGroupCalls.value[group.convId]?.joinedCount == 2 }
        runBlocking { c.joinGroupCall(group.convId) }
        waitFor { connected(c) && a.callEngine.remoteParticipants.value.size == 2 }
        waitFor { shows(0, hasText(I18n.get("callOverlay.participants").replace("{n}", "2"))) }

        compose.onNode(on(2, hasText(I18n.get("callOverlay.microphone")))).performClick()
        waitFor { shows(0, hasContentDescription(I18n.get("callOverlay.muted"))) }
    }

    @Test
    fun screenSharedFromTheCallScreenReachesTheOtherPartyAndStopRemovesIt() {
        val (a, b) = aCallsB { s, conv -> s.startConversationCall(conv, 1) }
        waitFor { shows(1, "callOverlay.incomingVoice") }
        click(1, "callOverlay.accept")
        waitFor { connected(a, b) && shows(0, "callOverlay.inCall") }
        // A picks the whole screen and a quality, then answers the system's consent as the user would.
        click(0, "callOverlay.shareScreen")
        compose.onNode(hasText("整個螢幕")).performClick()
        compose.onNode(hasText(I18n.get("screenShare.qualityDefault"))).performClick()
        compose.onNode(hasText(I18n.get("screenShare.qualityDocument"))).performClick()
        compose.onNode(hasText(I18n.get("screenShare.start"))).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        waitFor { b.callEngine.remoteParticipants.value.any { it.hasVideo } && shows(0, "callOverlay.stopShare") }

        click(0, "callOverlay.stopShare")
        waitFor { b.callEngine.remoteParticipants.value.none { it.hasVideo } }
    }
}
