/*
 * Runs HermesApi and WsClient end to end against an in-process server, started on a free port
 * before each test and stopped after it. user() signs a fresh user in by e-mail code, reading the
 * issued code back from the server. Each test then drives one or more such users through one
 * feature: refresh and revocation of session tokens, messages, contacts and blocks, groups, keys
 * and backups, uploads, calls, and a socket event. A failed call comes back as a failed Result
 * whose message starts with the HTTP status, and status() cuts that part out.
 */
package im.hermes.client.network

import android.app.Application
import im.hermes.client.model.AuthResponse
import im.hermes.client.model.E2EEIdentityKey
import im.hermes.client.model.E2EEOneTimeKey
import im.hermes.client.model.E2EESignedPreKey
import im.hermes.client.model.KeyBackupUploadRequest
import im.hermes.client.model.MessageBackupUploadRequest
import im.hermes.client.model.UploadKeysRequest
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/** HermesApi and WsClient against the replacement server, started in-process on a free local port for each test. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // HermesApp, the manifest's, is not in the build yet
class HermesApiTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server and its
     * own data.
     */
    private val server = StubServer()
    private var base = ""
    /**
     * start(0) binds any free port and returns it, and the port is the only part of the base URL
     * that varies.
     */
    @Before fun start() { base = "http://127.0.0.1:${server.start(0)}" }
    @After fun stop() = server.stop()

    private class User(val api: HermesApi, val auth: AuthResponse) { val id get() = auth.userId }

    /** Signs a new user in by e-mail code, the way the auth screen does. */
    private suspend fun user(): User {
        val api = HermesApi(base)
        // nanoTime keeps addresses distinct when one test creates several users.
        val email = "u${System.nanoTime()}@example.test"
        api.sendEmailCode(email).getOrThrow()
        // lastCode returns the code the server issued for that address; !! fails the test if none
        // was sent.
        val auth = api.verifyEmail(email, server.lastCode(email)!!).getOrThrow()
        api.setSession(auth.accessToken, auth)
        return User(api, auth)
    }

    /**
     * For a message such as "HTTP 401: ..." this returns "HTTP 401", and it returns null on
     * success.
     */
    private fun Result<*>.status() = exceptionOrNull()?.message?.substringBefore(':')

    @Test fun phoneLoginRefreshesTheSessionTokenOnceAndARejectedRefreshEndsTheSession() = runBlocking {
        val owner = Any()
        var refresh = ""
        val refreshedFor = mutableListOf<String>()
        val revoked = mutableListOf<Any?>()
        // The callbacks supply the current refresh token, record the owner handed to the
        // revocation callback, and store the new refresh token and user id reported by a refresh.
        val api = HermesApi(base, { refresh }, { o, _, _ -> revoked += o }, { _, _, r, uid -> refresh = r; refreshedFor += uid })
        // The modulus keeps the suffix to at most seven digits, so every run gets a different
        // number of bounded length.
        val phone = "+1555${System.nanoTime() % 10_000_000}"
        api.sendCode(phone).getOrThrow()
        val auth = api.verify(phone, server.lastCode(phone)!!).getOrThrow()
        refresh = auth.refreshToken
        // The server rejects this access token, which forces the next call through the refresh
        // path.
        api.setSession("expired", owner)
        assertEquals("Ann", api.updateProfile(displayName = "Ann").getOrThrow().displayName)
        // Exactly one refresh happened, and it was for this user.
        assertEquals(listOf(auth.userId.toString()), refreshedFor)
        // Another lineage's token is never swapped for this session's.
        assertEquals("HTTP 401", api.getMe("other-lineage").status())
        // The server refuses this refresh token, so the refresh fails, the call returns 401, and
        // the session owner is reported as revoked once.
        refresh = "revoked"
        api.setSession("expired-again", owner)
        assertEquals("HTTP 401", api.updateProfile(bio = "gone").status())
        assertEquals(listOf<Any?>(owner), revoked)
    }

    @Test fun aDirectMessageAndItsEditReachThePeer() = runBlocking {
        val a = user(); val b = user()
        val conv = a.api.createDirect(b.id).getOrThrow()
        val sent = a.api.sendMessage(conv.id, "hello").getOrThrow()
        // The edit addresses the message by its seq, not by its id.
        a.api.editMessage(conv.id, sent.seq, "hello, B").getOrThrow()
        // The peer sees a single message, holding the edited text.
        assertEquals(listOf("hello, B"), b.api.getMessages(conv.id).getOrThrow().messages.map { it.content })
        assertEquals(listOf(conv.id), b.api.getConversations().getOrThrow().conversations.map { it.id })
    }

    @Test fun contactsFavouritesAndBlocks() = runBlocking {
        val a = user(); val b = user()
        a.api.addContact(b.id).getOrThrow()
        // Adding the same contact twice is a conflict.
        assertEquals("HTTP 409", a.api.addContact(b.id).status())
        a.api.setFavorite(b.id, true).getOrThrow()
        assertTrue(a.api.getContacts().getOrThrow().contacts.single { it.contactId == b.id }.isFavorite)
        assertEquals(listOf(a.id), b.api.getIncomingContacts().getOrThrow().contacts.map { it.userId })
        a.api.blockUser(b.id).getOrThrow()
        // Once blocked, the other user cannot open a direct chat with the blocker; after the
        // unblock the same call succeeds.
        assertEquals("HTTP 403", b.api.createDirect(a.id).status())
        a.api.unblockUser(b.id).getOrThrow()
        assertTrue(b.api.createDirect(a.id).isSuccess)
    }

    @Test fun aGroupIsCreatedUpdatedAndJoinedByInviteLink() = runBlocking {
        val a = user(); val b = user(); val c = user()
        val group = a.api.createGroup("Team", memberIds = listOf(b.id)).getOrThrow()
        // The creator is counted as a member without being listed in memberIds.
        assertEquals(setOf(a.id, b.id), a.api.getMembers(group.id).getOrThrow().members.map { it.userId }.toSet())
        assertEquals(30, a.api.updateGroup(group.id, slowModeSeconds = 30).getOrThrow().slowModeSeconds)
        val link = a.api.generateInviteLink(groupId = group.id, expiresInSeconds = 3600, maxUses = 0).getOrThrow().inviteLink
        assertEquals("joined", c.api.joinByInviteLink(link).getOrThrow().status)
        // Three members: the creator, the initial member and the user who joined by link.
        assertEquals(3, a.api.getGroup(group.id).getOrThrow().memberCount)
    }

    @Test fun keysBundlesAndBackups() = runBlocking {
        val a = user(); val b = user()
        a.api.uploadKeys(UploadKeysRequest(E2EEIdentityKey(1, "ik"), E2EESignedPreKey(2, "spk", "sig"), listOf(E2EEOneTimeKey(3, "otk")))).getOrThrow()
        assertEquals(1, a.api.getKeyCount().getOrThrow().count)
        // Fetching a bundle hands out the one uploaded one-time key, so the count drops from 1 to
        // 0.
        val bundle = b.api.getKeyBundles(a.id).getOrThrow().devices.single()
        assertEquals(a.auth.deviceId.toString() to "otk", bundle.deviceId to bundle.oneTimeKey?.publicKey)
        assertEquals(0, a.api.getKeyCount().getOrThrow().count)
        // Before any upload, the key backup request returns 404.
        assertEquals("HTTP 404", a.api.getKeyBackup().status())
        a.api.uploadKeyBackup(KeyBackupUploadRequest("ct", "n", "s", "scrypt", 15)).getOrThrow()
        assertEquals("ct", a.api.getKeyBackup().getOrThrow().ciphertext)
        a.api.uploadMessageBackup(MessageBackupUploadRequest("mct", "n", "rw", "rn", "rs", "pw", "pn", "ps")).getOrThrow()
        assertEquals("pw", a.api.getMessageBackup(true).getOrThrow().pinWrap)
        val attempt = a.api.reportMessageBackupPin(enabled = false).getOrThrow()
        assertEquals(false to 4, attempt.locked to attempt.remaining)
    }

    @Test fun uploadsComeBackThroughPresignedUrlsOnTheMediaClient() = runBlocking {
        val a = user()
        val bytes = "not really a video".toByteArray()
        val video = a.api.uploadVideo(bytes, "clip.mp4", 3, "video/mp4").getOrThrow()
        val url = a.api.getPresignedURL(video.key).getOrThrow().url
        // The presigned URL is fetched with the media client, and the bytes come back unchanged.
        assertArrayEquals(bytes, a.api.mediaClient.get(url).body<ByteArray>())
        assertEquals("notes.txt", a.api.uploadFile("hi".toByteArray(), "notes.txt", "text/plain").getOrThrow().fileName)
        val image = a.api.uploadImage(bytes, "x.png", "image/png").getOrThrow()
        a.api.deleteImage(image.key).getOrThrow()
        // After deletion, asking for a presigned URL for that key returns 404.
        assertEquals("HTTP 404", a.api.getPresignedURL(image.key).status())
    }

    @Test fun aCallIsAcceptedEndedAndListed() = runBlocking {
        val a = user(); val b = user()
        val conv = a.api.createDirect(b.id).getOrThrow()
        val call = a.api.initiateConversationCall(conv.id, 2).getOrThrow()
        b.api.acceptCall(call.callId).getOrThrow()
        a.api.endCall(call.callId).getOrThrow()
        val listed = b.api.getCalls().getOrThrow().calls.single()
        // The callee's history lists the one call, with status 2 after it was accepted and ended.
        assertEquals(call.callId to 2, listed.id to listed.status)
    }

    @Test fun aSentMessageReachesThePeersWsClientAsNewMessage() = runBlocking {
        val a = user(); val b = user()
        val conv = a.api.createDirect(b.id).getOrThrow()
        // The test owns this scope and cancels it at the end, which stops the socket's coroutines.
        val scope = CoroutineScope(Dispatchers.IO)
        val ws = WsClient(base)
        val owner = Any()
        // UNDISPATCHED starts collecting at once, so the ack and the event cannot arrive before
        // anyone is listening.
        val ack = scope.async(start = CoroutineStart.UNDISPATCHED) { ws.messages.first { it.value.type == "heartbeat_ack" } }
        val event = scope.async(start = CoroutineStart.UNDISPATCHED) { ws.messages.first { it.value.type == "new_message" } }
        ws.connect(b.auth.accessToken, owner, scope)
        withTimeout(10_000) { ws.connected.first { it } }
        // The ack shows the server has the socket registered before anything is sent to it.
        ws.send("heartbeat")
        withTimeout(10_000) { ack.await() }
        a.api.sendMessage(conv.id, "over the socket").getOrThrow()
        val got = withTimeout(10_000) { event.await() }
        // Each event is tagged with the owner that was passed to connect.
        assertTrue(got.isOwnedBy(owner))
        assertEquals("over the socket", got.value.payload!!.jsonObject["content"]!!.jsonPrimitive.content)
        ws.disconnect()
        scope.cancel()
    }
}
