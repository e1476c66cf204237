package im.hermes.client.crypto

import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.SessionStore
import im.hermes.client.model.DeviceKeyBundle
import im.hermes.client.model.E2EEIdentityKey
import im.hermes.client.model.E2EEOneTimeKey
import im.hermes.client.model.E2EESignedPreKey
import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import java.security.KeyPairGenerator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubkeystore.AndroidKeyStoreProvider

@RunWith(AndroidJUnit4::class)
class E2EEManagerTest {
    init { AndroidKeyStoreProvider.install() }
    private val store = SessionStore()
    private val registry = E2EEManagerRegistry(store)

    /** Stores a fresh identity (Ed25519), signed prekey 1 and one-time key 10, and returns the bundle the server would hand out. */
    private suspend fun publish(m: E2EEManager, deviceId: Long): DeviceKeyBundle {
        val id = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        val idPub = id.public.encoded.takeLast(32).toByteArray()
        val idPriv = id.private.encoded.takeLast(32).toByteArray()
        m.saveIdentity(7, idPub, idPriv)
        val spk = E2EECrypto.generateX25519().also { m.saveSignedPrePriv(1, it.privateKey) }
        val opk = E2EECrypto.generateX25519().also { m.saveOpkPriv(10, it.privateKey) }
        return DeviceKeyBundle(
            deviceId.toString(), E2EEIdentityKey(1, idPub.encodeBase64(), 7),
            E2EESignedPreKey(1, spk.publicKey.encodeBase64(), E2EECrypto.ed25519Sign(idPriv, spk.publicKey).encodeBase64()),
            E2EEOneTimeKey(10, opk.publicKey.encodeBase64()),
        )
    }

    private suspend fun send(from: E2EEManager, to: E2EEManager, toUser: Long, toDevice: Long, fromUser: Long, fromDevice: Long, text: String) {
        val env = from.encryptFor(toUser, toDevice, text.toByteArray())!!
        assertEquals(text, to.decryptFrom(fromUser, fromDevice, env.ratchetHeader, env.ciphertext)?.decodeToString())
    }

    @Test
    fun twoUsersSetUpASessionFromKeyBundlesAndTalkBothWays() = runBlocking {
        val alice = registry.get(1, 11)
        val bob = registry.get(2, 21)
        publish(alice, 11)
        val bobBundle = publish(bob, 21)
        assertTrue(alice.ensureSession(2, bobBundle) { true })
        send(alice, bob, 2, 21, 1, 11, "hi bob")
        send(bob, alice, 1, 11, 2, 21, "hi alice")
        send(alice, bob, 2, 21, 1, 11, "how are you")

        // A tampered message fails, says why, and drops the established session.
        val env = alice.encryptFor(2, 21, "x".toByteArray())!!
        val tampered = env.ciphertext.decodeBase64Bytes().also { it[0] = (it[0] + 1).toByte() }.encodeBase64()
        assertNull(bob.decryptFrom(1, 11, env.ratchetHeader, tampered))
        assertTrue(bob.lastDecryptError.isNotEmpty())
        assertTrue(!bob.hasSession(1, 11))
    }

    @Test
    fun aFirstMessageDeliveredTwiceIsReadOnce() = runBlocking {
        val alice = registry.get(1, 11)
        val bob = registry.get(2, 21)
        publish(alice, 11)
        assertTrue(alice.ensureSession(2, publish(bob, 21)) { true })
        val env = alice.encryptFor(2, 21, "hi bob".toByteArray())!!
        assertEquals("hi bob", bob.decryptFrom(1, 11, env.ratchetHeader, env.ciphertext)?.decodeToString())
        assertNull(bob.decryptFrom(1, 11, env.ratchetHeader, env.ciphertext))
    }

    @Test
    fun keyBackupUnderAPasswordRestoresTheIdentityOnAFreshDevice() = runBlocking {
        val alice = registry.get(1, 11)
        publish(alice, 11)
        val bob = registry.get(2, 21)
        assertTrue(alice.ensureSession(2, publish(bob, 21)) { true })
        val env = alice.encryptFor(2, 21, "kept".toByteArray())!!

        val blob = E2EEBackup.encrypt(bob.exportBackup(listOf(1), listOf(10))!!, "pw")
        store.clearSecureByPrefix("e2ee_")
        assertNull(E2EEBackup.decrypt(blob.ciphertext, blob.nonce, blob.salt, blob.kdf, blob.kdfIter, "wrong"))
        val restored = E2EEBackup.decrypt(blob.ciphertext, blob.nonce, blob.salt, blob.kdf, blob.kdfIter, "pw")!!
        val newBob = E2EEManager(store, 2, 22)
        assertTrue(newBob.importBackup(restored) { true })
        assertEquals("kept", newBob.decryptFrom(1, 11, env.ratchetHeader, env.ciphertext)?.decodeToString())
    }
}
