package im.hermes.client.crypto

import im.hermes.client.SessionStore
import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class E2EEManager(
    private val store: SessionStore,
    private val selfUserId: Long
) {

    /**
     * Kotlin's Mutex is not reentrant, so calling saveUserStaticKey from inside another locked
     * block here would deadlock.
     */
    private val mutex = Mutex()
    // ====== Identity ======

    suspend fun hasIdentity(): Boolean = store.loadSecurePref(kIdentity()) != null

    // Stored as "regId|base64(public)|base64(private)"; a missing or malformed entry yields null.
    suspend fun loadIdentity(): Triple<Int, ByteArray, ByteArray>? {
        val s = store.loadSecurePref(kIdentity()) ?: return null
        val parts = s.split("|")
        if (parts.size < 3) return null
        // A non-numeric regId becomes 0 instead of failing the load, and any fields after the
        // third are ignored.
        return Triple(parts[0].toIntOrNull() ?: 0, parts[1].decodeBase64Bytes(), parts[2].decodeBase64Bytes())
    }

    // ====== Security keys / SPK ======

    private fun kUserStatic() = "e2ee_userstatic_$selfUserId"

    suspend fun hasUserStaticKey(): Boolean = store.loadSecurePref(kUserStatic()) != null

    // Stored as "base64(public)|base64(private)".
    suspend fun loadUserStaticKey(): E2EEKeyPair? {
        val s = store.loadSecurePref(kUserStatic()) ?: return null
        val list = s.split("|")
        if (list.size < 2) return null
        return E2EEKeyPair(list[0].decodeBase64Bytes(), list[1].decodeBase64Bytes())
    }

    suspend fun saveUserStaticKey(pair: E2EEKeyPair) {
        mutex.withLock {
            store.saveSecurePref(kUserStatic(), "${pair.publicKey.encodeBase64()}|${pair.privateKey.encodeBase64()}")
        }
    }

    /**
     * The load and the generate-and-save share one lock, so concurrent callers get the same pair
     * instead of each storing its own.
     */
    suspend fun ensureUserStaticKey(): E2EEKeyPair = mutex.withLock {
        loadUserStaticKey() ?: StaticE2EE.newUserKeyPair().also { pair ->
            store.saveSecurePref(kUserStatic(), "${pair.publicKey.encodeBase64()}|${pair.privateKey.encodeBase64()}")
        }
    }

    /**
     * This always overwrites the stored pair, and the previous private key cannot be recovered.
     */
    suspend fun regenerateUserStaticKey(): E2EEKeyPair = mutex.withLock {
        StaticE2EE.newUserKeyPair().also { pair ->
            store.saveSecurePref(kUserStatic(), "${pair.publicKey.encodeBase64()}|${pair.privateKey.encodeBase64()}")
        }
    }

    suspend fun loadSignedPrePriv(keyId: Long): ByteArray? =
        store.loadSecurePref(kSigned(keyId))?.decodeBase64Bytes()

    private suspend fun signedPrePriv(keyId: Long): ByteArray? = loadSignedPrePriv(keyId)
}
