package im.hermes.client.call

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.netease.lava.nertc.sdk.NERtcCloud
import im.hermes.client.AndroidPermissionsHost
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CallEngineTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).create()

    @Before
    fun attachPermissionHost() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        AndroidPermissionsHost.attach(activity.get())
        activity.start().resume()
    }

    @After
    fun detach() = AndroidPermissionsHost.detach()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs [block] on the main thread as the app does, delivering SDK callbacks until it is done. */
    private fun <T> onMain(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.Main).async { block() }
        idle()
        assertTrue("still suspended", result.isCompleted)
        return runBlocking { result.await() }
    }

    private fun token(identity: String, name: String, room: String): String {
        val claims = """{"sub":"$identity","name":"$name","video":{"room":"$room","roomJoin":true}}"""
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".sig"
    }

    private fun liveKit(token: String) = CallJoinParams("livekit", "wss://sfu.test", "r", token, enableVideo = false)

    @Test
    fun liveKitCallShowsTheOtherPartyItsMuteCameraAndLeave() {
        val alice = CallEngine()
        val bob = CallEngine()
        onMain { alice.join(liveKit(token("alice", "Alice", "room1"))) }
        onMain { bob.join(liveKit(token("bob", "Bob", "room1")).copy(provider = " LiveKit")) }
        assertEquals(CallEngineState.Connected, alice.state.value)
        assertEquals(listOf(RemoteParticipantInfo("bob", "Bob")), alice.remoteParticipants.value)
        assertEquals("alice", bob.remoteParticipants.value.single().identity)

        bob.setMicMuted(true)
        bob.setCameraEnabled(true)
        idle()
        assertEquals(RemoteParticipantInfo("bob", "Bob", hasVideo = true, isMuted = true), alice.remoteParticipants.value.single())
        assertEquals(setOf("bob"), alice.remoteVideoTracksInternal.value.keys)
        assertNotNull(bob.localVideoTrackInternal.value)

        onMain { bob.leave() }
        assertEquals(CallEngineState.Idle, bob.state.value)
        assertEquals(emptyList<RemoteParticipantInfo>(), alice.remoteParticipants.value)
        assertEquals(emptyMap<String, Any>(), alice.remoteVideoTracksInternal.value)
        onMain { alice.leave() }
    }

    @Test
    fun neteaseCallReportsChannelUsersAndEachJoinGetsAFreshDriver() {
        NERtcCloud.userJoined("ch1", 42)
        NERtcCloud.userVideo("ch1", 42, true)
        val engine = CallEngine()
        val params = CallJoinParams("NetEase", "app-key", "ch1", "t", enableVideo = true, userId = 7)
        onMain { engine.join(params) }
        assertEquals(CallEngineState.Connected, engine.state.value)
        assertEquals(listOf(RemoteParticipantInfo("42", null, hasVideo = true)), engine.remoteParticipants.value)
        val first = engine.neteaseDriver()

        NERtcCloud.userLeft("ch1", 42)
        idle()
        assertEquals(emptyList<RemoteParticipantInfo>(), engine.remoteParticipants.value)

        onMain { engine.leave() }
        assertEquals(CallEngineState.Idle, engine.state.value)
        onMain { engine.join(params) }
        assertNotSame(first, engine.neteaseDriver())
        onMain { engine.leave() }
    }

    @Test
    fun controllerReportsJoinFailuresAndKeepsNoCall() {
        val errors = mutableListOf<String>()
        val engine = CallEngine()
        val session = MutableStateFlow<CallSession>(CallSession.Idle)
        val controller = CallEngineController(session, engine) { errors += it }
        controller.start(CoroutineScope(Dispatchers.Main))
        fun call(id: Long, provider: String, url: String, token: String) {
            session.value = CallSession.Active(id, 1, 1, "room2", token, url, provider, asCaller = true, localUserId = 5)
            idle()
        }
        call(1, "agora", "wss://sfu.test", "t")
        assertTrue(errors.last(), errors.last().startsWith("[join] 此平台尚未支援 RTC provider「agora」"))
        assertTrue(engine.state.value is CallEngineState.Failed)
        call(2, "netease", "", "t")
        assertEquals("[join] NERTC init 失敗: invalid appKey", errors.last())
        call(3, "livekit", "wss://sfu.test", "not-a-jwt")
        assertEquals("[join] could not connect: invalid token", errors.last())
        assertEquals(CallEngineState.Failed("could not connect: invalid token"), engine.state.value)
        // A failed join records no call, so the same call id is joined again.
        call(3, "livekit", "wss://sfu.test", token("u5", "U5", "room2"))
        assertEquals(3, errors.size)
        assertEquals(CallEngineState.Connected, engine.state.value)
        session.value = CallSession.Idle
        idle()
        assertEquals(CallEngineState.Idle, engine.state.value)
        controller.stop()
    }

    @Test
    fun deniedMicrophoneFailsTheJoinBeforeConnecting() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val engine = CallEngine()
        val join = CoroutineScope(Dispatchers.Main).async { runCatching { engine.join(liveKit(token("carol", "Carol", "room3"))) } }
        idle()
        val asked = shadowOf(activity.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        activity.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(join.isCompleted)
        assertEquals("RECORD_AUDIO 權限被拒", runBlocking { join.await() }.exceptionOrNull()?.message)
        assertEquals(CallEngineState.Failed("使用者未授予麥克風權限,無法通話"), engine.state.value)
    }

    @Test
    fun neteaseCallFailsWhenTheCloudDropsIt() {
        val engine = CallEngine()
        onMain { engine.join(CallJoinParams("netease", "app-key", "ch2", "t", enableVideo = false, userId = 8)) }
        NERtcCloud.disconnect("ch2", 3)
        idle()
        assertEquals(CallEngineState.Failed("NERTC 連線中斷 (reason=3)"), engine.state.value)
        onMain { engine.leave() }
    }
}
