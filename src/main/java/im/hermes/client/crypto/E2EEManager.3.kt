package im.hermes.client.crypto

import im.hermes.client.SessionStore
import io.ktor.util.decodeBase64Bytes
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class E2EEManager(private val store: SessionStore) {

    // Signed-prekey private keys by keyId, filled by warmResponderCache.
    private val signedPreCache = HashMap<Long, ByteArray>()
    /**
     * One-time prekey private keys by keyId, filled by warmResponderCache.
     */
    private val opkCache = HashMap<Long, ByteArray>()
    // Serializes session clears.
    private val mutex = Mutex()

    // ── OPK private keys ────────────────────────────────────────────────
    suspend fun loadOpkPriv(keyId: Long): ByteArray? {
        val b64 = store.loadSecurePref(kOpk(keyId)) ?: return null
        return b64.decodeBase64Bytes()
    }

    private suspend fun opkPriv(keyId: Long): ByteArray? {
        return loadOpkPriv(keyId)
    }

    // ── Local key material ──────────────────────────────────────────────
    private suspend fun localKeys(): E2EESession.LocalKeys? {
        val (rid, idPub, idSecret) = loadIdentity() ?: return null
        // These lookups only read the caches, so a key id not loaded by warmResponderCache gives
        // null.
        return E2EESession.LocalKeys(
            idPub,
            idSecret,
            rid,
            { id -> signedPreCache[id] },
            { id -> opkCache[id] },
        )
    }

    // Loads the signed prekey and one-time prekey private keys into the caches;
    // a negative id skips that key.
    private suspend fun warmResponderCache(spkId: Long, opkId: Long) {
        // Cached ids are not reloaded. A key missing from the store adds no entry, so the next
        // call tries again.
        if (spkId >= 0L && !signedPreCache.containsKey(spkId)) {
            signedPrePriv(spkId)?.let { signedPreCache[spkId] = it }
        }
        if (opkId >= 0L && !opkCache.containsKey(opkId)) {
            opkPriv(opkId)?.let { opkCache[opkId] = it }
        }
    }

    // ── Session persistence ─────────────────────────────────────────────
    private suspend fun loadSession(peerUserId: Long, peerDeviceId: Long): E2EESession.RatchetState? {
        val b64 = store.loadSecurePref(kSession(peerUserId, peerDeviceId)) ?: return null
        // A stored blob that fails to deserialize gives null, the same as having no session.
        return runCatching { E2EESession.deserialize(b64) }.getOrNull()
    }

    internal suspend fun saveSession(peerUserId: Long, peerDeviceId: Long, state: E2EESession.RatchetState) {
        val key = kSession(peerUserId, peerDeviceId)
        val data = E2EESession.serialize(state)
        store.saveSecurePref(key, data)
        val loaded = store.loadSecurePref(key)
        // Reading the value back and comparing makes a save that did not persist throw
        // IllegalStateException, so the caller never goes on with ratchet state that is not on
        // disk.
        check(loaded == data) { "E2EE session commit failed" }
    }

    /**
     * This is true for any stored blob, even one that loadSession cannot deserialize.
     */
    suspend fun hasSession(peerUserId: Long, peerDeviceId: Long): Boolean =
        store.loadSecurePref(kSession(peerUserId, peerDeviceId)) != null

    suspend fun clearSession(peerUserId: Long, peerDeviceId: Long) {
        mutex.withLock {
            clearSessionLocked(peerUserId, peerDeviceId)
        }
    }

    private suspend fun clearSessionLocked(peerUserId: Long, peerDeviceId: Long) {
        val key = kSession(peerUserId, peerDeviceId)
        store.removeSecurePref(key)
        // Throws if the entry is still readable after removal.
        check(store.loadSecurePref(key) == null) { "E2EE session clear failed" }
    }

}
