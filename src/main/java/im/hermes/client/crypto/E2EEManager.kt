/*
 * Keeps this user's end-to-end key material and per-peer ratchet sessions as base64 text in the
 * SessionStore's secure preferences, under names that all embed selfUserId. Private prekeys also
 * sit in two in-memory maps that localKeys hands to E2EESession as lookup functions, so decryption
 * only sees keys that were cached. ensureSession builds an outgoing session from a peer's
 * DeviceKeyBundle, and encryptFor and decryptFrom each load a session, run E2EESession and write
 * the new state back. One Mutex serializes every path that writes keys or sessions, while the
 * has/load readers go to the store without it. exportBackup and importBackup move the identity,
 * prekey and user static keys as base64 strings.
 */
package im.hermes.client.crypto

import im.hermes.client.SessionStore
import im.hermes.client.model.DeviceKeyBundle
import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * selfUserId and selfDeviceId only shape storage names, so managers for different users or devices
 * can share one store without overwriting each other's entries.
 */
class E2EEManager(
    private val store: SessionStore,
    private val selfUserId: Long,
    private val selfDeviceId: Long
) {
    /**
     * Kotlin's Mutex is not reentrant, so calling saveUserStaticKey from inside another locked
     * block here would deadlock.
     * Serializes session clears, ensureSession (so the load, compare and save steps never
     * interleave) and encryptFor's load, encrypt and save (so concurrent calls never start from
     * the same ratchet state).
     */
    private val mutex = Mutex()
    // 内存缓存：已写入并回读校验过的私钥
    // Also filled by warmResponderCache; importBackup checks these entries when verifying.
    private val signedPreCache = java.util.HashMap<Long, ByteArray>()
    /**
     * Keyed by one-time prekey id. Entries come only from a verified save or from
     * warmResponderCache, and a key that is in the store but not in this map is invisible to
     * E2EESession.
     */
    private val opkCache = java.util.HashMap<Long, ByteArray>()
    // 最近一次 decrypt 失败的原因
    var lastDecryptError: String = ""
        /**
         * Only decryptFrom writes this, and a successful decrypt resets it to the empty string.
         */
        private set

    /**
     * For example, with selfUserId 7 the identity is stored under e2ee_id_7 and signed prekey 3
     * under e2ee_spk_7_3.
     */
    private fun kIdentity(): String = "e2ee_id_$selfUserId"
    private fun kSigned(id: Long): String = "e2ee_spk_${selfUserId}_${id}"
    private fun kOpk(id: Long): String = "e2ee_opk_${selfUserId}_${id}"
    /**
     * Session and peer-key names also carry selfDeviceId and both peer ids, so each pair of own
     * device and peer device has its own entry.
     */
    private fun kSession(peerUserId: Long, peerDeviceId: Long): String =
        "e2ee_sess_${selfUserId}_${selfDeviceId}_${peerUserId}_${peerDeviceId}"
    private fun kPeerIdentity(peerUserId: Long, peerDeviceId: Long): String =
        "e2ee_peerik_${selfUserId}_${selfDeviceId}_${peerUserId}_${peerDeviceId}"
    private fun kPeerSpk(peerUserId: Long, peerDeviceId: Long): String =
        "e2ee_peerspk_${selfUserId}_${selfDeviceId}_${peerUserId}_${peerDeviceId}"

    /**
     * The Locked variant holds the body so that importBackup, which already owns the mutex, can
     * call it.
     */
    suspend fun saveIdentity(registrationId: Int, edPub: ByteArray, edPriv: ByteArray) = mutex.withLock {
        saveIdentityLocked(registrationId, edPub, edPriv)
    }

    private suspend fun saveIdentityLocked(registrationId: Int, edPub: ByteArray, edPriv: ByteArray) {
        // The base64 alphabet contains no '|', so splitting on '|' in loadIdentity recovers
        // exactly these three fields.
        val data = "$registrationId|${edPub.encodeBase64()}|${edPriv.encodeBase64()}"
        store.saveSecurePref(kIdentity(), data)
    }

    suspend fun saveSignedPrePriv(keyId: Long, priv: ByteArray) = mutex.withLock {
        saveSignedPrePrivLocked(keyId, priv)
    }

    private suspend fun saveSignedPrePrivLocked(keyId: Long, priv: ByteArray) {
        store.saveSecurePref(kSigned(keyId), priv.encodeBase64())
        // 写入后回读，一致才放入缓存
        val reloaded = loadSignedPrePriv(keyId)
        if (reloaded != null && reloaded.contentEquals(priv)) {
            signedPreCache[keyId] = reloaded.copyOf()
        } else {
            // On a read-back mismatch, any older key cached under this id is dropped, so localKeys
            // cannot serve a stale private key.
            signedPreCache.remove(keyId)
        }
    }

    suspend fun saveOpkPriv(keyId: Long, priv: ByteArray) = mutex.withLock {
        saveOpkPrivLocked(keyId, priv)
    }

    private suspend fun saveOpkPrivLocked(keyId: Long, priv: ByteArray) {
        store.saveSecurePref(kOpk(keyId), priv.encodeBase64())
        // 写入后回读，一致才放入缓存
        val reloaded = loadOpkPriv(keyId)
        if (reloaded != null && reloaded.contentEquals(priv)) {
            opkCache[keyId] = reloaded.copyOf()
        } else {
            opkCache.remove(keyId)
        }
    }

    // ====== Identity ======

    suspend fun hasIdentity(): Boolean = store.loadSecurePref(kIdentity()) != null

    // Stored as "regId|base64(public)|base64(private)"; a missing or malformed entry yields null.
    suspend fun loadIdentity(): Triple<Int, ByteArray, ByteArray>? {
        val s = store.loadSecurePref(kIdentity()) ?: return null
        val parts = s.split("|")
        if (parts.size < 3) return null
        // A non-numeric registration id becomes 0 instead of null, and any fields after the third
        // are ignored.
        return Triple(parts[0].toIntOrNull() ?: 0, parts[1].decodeBase64Bytes(), parts[2].decodeBase64Bytes())
    }

    // ====== Security keys / SPK ======

    private fun kUserStatic() = "e2ee_userstatic_$selfUserId"

    /**
     * Only checks that the entry exists, so a malformed entry still gives true even though
     * loadUserStaticKey returns null for it.
     */
    suspend fun hasUserStaticKey(): Boolean = store.loadSecurePref(kUserStatic()) != null

    // Stored as "base64(public)|base64(private)".
    suspend fun loadUserStaticKey(): E2EEKeyPair? {
        val s = store.loadSecurePref(kUserStatic()) ?: return null
        val list = s.split("|")
        if (list.size < 2) return null
        return E2EEKeyPair(list[0].decodeBase64Bytes(), list[1].decodeBase64Bytes())
    }

    /**
     * Takes the mutex, so ensureUserStaticKey and regenerateUserStaticKey write the store directly
     * instead of calling this.
     */
    suspend fun saveUserStaticKey(pair: E2EEKeyPair) {
        mutex.withLock {
            store.saveSecurePref(kUserStatic(), "${pair.publicKey.encodeBase64()}|${pair.privateKey.encodeBase64()}")
        }
    }

    /**
     * Load and create happen under one lock, so two concurrent callers get the same pair rather
     * than each generating one. A malformed stored entry loads as null and is replaced.
     */
    suspend fun ensureUserStaticKey(): E2EEKeyPair = mutex.withLock {
        loadUserStaticKey() ?: StaticE2EE.newUserKeyPair().also { pair ->
            store.saveSecurePref(kUserStatic(), "${pair.publicKey.encodeBase64()}|${pair.privateKey.encodeBase64()}")
        }
    }

    /**
     * Always overwrites, so the previous pair can be recovered only from an earlier exportBackup.
     */
    suspend fun regenerateUserStaticKey(): E2EEKeyPair = mutex.withLock {
        StaticE2EE.newUserKeyPair().also { pair ->
            store.saveSecurePref(kUserStatic(), "${pair.publicKey.encodeBase64()}|${pair.privateKey.encodeBase64()}")
        }
    }

    suspend fun loadSignedPrePriv(keyId: Long): ByteArray? =
        store.loadSecurePref(kSigned(keyId))?.decodeBase64Bytes()

    private suspend fun signedPrePriv(keyId: Long): ByteArray? = loadSignedPrePriv(keyId)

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
        // With no identity this returns null, which makes both ensureSession and decryptFrom fail.
        // The lambdas read the maps when they are called, so later cache changes are visible to
        // E2ESession code that holds these LocalKeys.
        val (rid, idPub, idSecret) = loadIdentity() ?: return null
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
        // The containsKey check keeps bytes that were already verified and skips a store read. If
        // the store has no such key, the cache stays empty and decryptFrom reports the missing
        // key.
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
        // A session that fails to deserialize is treated as absent, so decryptFrom takes the
        // first-use path and ensureSession builds a new session.
        return runCatching { E2EESession.deserialize(b64) }.getOrNull()
    }

    /**
     * Internal so that DecryptCommit can commit state. A read-back mismatch throws
     * IllegalStateException out of the caller's locked block.
     */
    internal suspend fun saveSession(peerUserId: Long, peerDeviceId: Long, state: E2EESession.RatchetState) {
        val key = kSession(peerUserId, peerDeviceId)
        val data = E2EESession.serialize(state)
        store.saveSecurePref(key, data)
        val loaded = store.loadSecurePref(key)
        check(loaded == data) { "E2EE session commit failed" }
    }

    /**
     * A corrupt entry still counts here, although loadSession would return null for it.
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
        // Throws IllegalStateException if the entry is still present after removal.
        check(store.loadSecurePref(key) == null) { "E2EE session clear failed" }
    }

    /**
     * Ensure session exists for (peerUserId, peerDeviceId) using their key bundle.
     * If identity changed, clear old session and recreate. Returns true when a usable
     * session is established (even if it already existed).
     *
     * A session or peer key is only saved while [isCurrent] still returns true.
     */
    suspend fun ensureSession(
        peerUserId: Long,
        bundle: DeviceKeyBundle,
        isCurrent: () -> Boolean,
    ): Boolean = mutex.withLock {
        // Checked before any store access and again before every write, because each store call
        // suspends and the caller's context may have changed meanwhile.
        if (!isCurrent()) return false
        // The bundle carries the device id as a string, and a non-numeric id rejects the whole
        // bundle.
        val peerDeviceId = bundle.deviceId.toLongOrNull() ?: return false
        val identB64 = bundle.identityKey?.publicKey ?: return false
        val spkPubB64 = bundle.signedPreKey?.publicKey ?: return false

        val existing = loadSession(peerUserId, peerDeviceId)
        if (existing != null) {
            // The comparison is on base64 strings as stored, so the same key bytes in a different
            // encoding count as a change.
            val keysMatch = store.loadSecurePref(kPeerIdentity(peerUserId, peerDeviceId)) == identB64
            val storedSpk = store.loadSecurePref(kPeerSpk(peerUserId, peerDeviceId))
            // A missing stored SPK counts as a match and is saved below, so from the next call on
            // it is compared strictly.
            val spkMatch = storedSpk == null || storedSpk == spkPubB64
            if (keysMatch && spkMatch) {
                if (!isCurrent()) return false
                if (storedSpk == null) {
                    store.saveSecurePref(kPeerSpk(peerUserId, peerDeviceId), spkPubB64)
                }
                return true
            }
            // Identity or signed prekey changed: clear the old session and start a new one.
            if (!isCurrent()) return false
            // After this clear, any later return false leaves the peer with no session at all.
            clearSessionLocked(peerUserId, peerDeviceId)
        }

        val local = localKeys() ?: return false
        val identBytes = identB64.decodeBase64Bytes()
        val signedPreKey = bundle.signedPreKey
        val peer = E2EESession.PeerBundle(
            identityKey = identBytes,
            signedPreKeyId = signedPreKey.keyId,
            signedPreKey = signedPreKey.publicKey.decodeBase64Bytes(),
            signedPreKeySig = signedPreKey.signature.decodeBase64Bytes(),
            oneTimeKeyId = bundle.oneTimeKey?.keyId ?: -1,
            oneTimeKey = bundle.oneTimeKey?.publicKey?.decodeBase64Bytes(),
        )
        // A null result returns false before anything is written.
        val session = E2EESession.initiate(peer, local) ?: return false
        if (!isCurrent()) return false
        // The session is committed before the peer keys, and a failed commit throws before those
        // keys are recorded.
        saveSession(peerUserId, peerDeviceId, session)
        store.saveSecurePref(kPeerIdentity(peerUserId, peerDeviceId), identB64)
        store.saveSecurePref(kPeerSpk(peerUserId, peerDeviceId), spkPubB64)
        return true
    }

    suspend fun encryptFor(
        peerUserId: Long,
        peerDeviceId: Long,
        plaintext: ByteArray,
        isCurrent: () -> Boolean = { true },
    ): DeviceEnvelope? = mutex.withLock {
        if (!isCurrent()) return null
        val state = loadSession(peerUserId, peerDeviceId) ?: return null
        // Nothing is persisted until saveSession runs, so if isCurrent turns false in between, the
        // stored state stays as it was and the next call starts from that same state.
        val result = E2EESession.encrypt(state, plaintext)
        if (!isCurrent()) return null
        saveSession(peerUserId, peerDeviceId, result.state)
        // The keyId field takes dhsPub from the state that was loaded before encrypt ran.
        DeviceEnvelope(
            peerUserId, peerDeviceId,
            state.dhsPub, result.ciphertext,
            result.ratchetHeader,
        )
    }

    suspend fun decryptFrom(
        senderUserId: Long,
        senderDeviceId: Long,
        ratchetHeader: String,
        ciphertext: String,
        allowSessionReset: Boolean = true,
        isCurrent: () -> Boolean = { true },
        onPlaintextCommitted: suspend (plaintext: ByteArray) -> Unit = {},
    ): ByteArray? {
        // The finally block releases the lock on every return and on any exception, including one
        // thrown from DecryptCommit.
        mutex.lock()
        try {
            if (!isCurrent()) return null
            val session = loadSession(senderUserId, senderDeviceId)
            val isFirstUse = session == null
            // The header is read ahead of decryption so that the prekey private keys the first
            // message needs are already in the caches. A header that is not base64 JSON, or has no
            // prekey part, yields null.
            val hdrPre = peekPreKeyIds(ratchetHeader)
            if (hdrPre != null) warmResponderCache(hdrPre.first, hdrPre.second)
            // Without a session and without prekey ids there is nothing to start from, and
            // lastDecryptError records the reason for the caller.
            if (hdrPre == null && isFirstUse) {
                lastDecryptError = "header 無 prekey(非首訊卻無 session)"
                return null
            }
            // Only the first message checks for prekeys, and a negative id means that key is not
            // used. For example, spkId 5 with opkId -1 requires only signed prekey 5 to be cached.
            if (hdrPre != null && isFirstUse) {
                if (hdrPre.first >= 0 && signedPreCache[hdrPre.first] == null) {
                    lastDecryptError = "缺本機 SPK 私鑰 id=${hdrPre.first}"
                    return null
                }
                if (hdrPre.second >= 0 && opkCache[hdrPre.second] == null) {
                    lastDecryptError = "缺本機 OPK 私鑰 id=${hdrPre.second}"
                    return null
                }
            }
            val localKeys = localKeys()
            if (localKeys == null) {
                lastDecryptError = "無本機身分金鑰"; return null
            }
            // On first use the session is null, and E2EESession.decrypt then works from the prekey
            // data in the header together with localKeys.
            val result = E2EESession.decrypt(session, ratchetHeader, ciphertext, localKeys)
            if (result == null) {
                lastDecryptError = if (isFirstUse) "首訊 X3DH 解密失敗(SK 不符/SPK 簽章不符 → 跨平台原語不相容?)"
                    else "Double Ratchet 解密失敗(訊息鑰不符/亂序/session 不同步)"
                // When an established session fails, it is cleared so a later ensureSession can
                // rebuild it. There is nothing to clear on first use, and allowSessionReset false
                // keeps the session.
                if (allowSessionReset && !isFirstUse && isCurrent()) {
                    clearSessionLocked(senderUserId, senderDeviceId)
                }
                return null
            }
            // A stale caller gets null and nothing is committed, so the stored ratchet state is
            // unchanged.
            if (!isCurrent()) return null
            lastDecryptError = ""
            // The commit (plaintext first, then the new ratchet state) must complete even if the
            // caller is cancelled meanwhile.
            withContext(NonCancellable) {
                // This still runs inside the mutex, so no other encrypt or decrypt can load the
                // state from before this commit.
                DecryptCommit(this@E2EEManager, senderUserId, senderDeviceId, onPlaintextCommitted).run(result)
            }
            return result.plaintext
        } finally {
            mutex.unlock()
        }
    }

    /**
     * The header is base64 of UTF-8 JSON, and the result pairs spkId with opkId.
     */
    private fun peekPreKeyIds(ratchetHeaderB64: String): Pair<Long, Long>? {
        val bytes = runCatching { ratchetHeaderB64.decodeBase64Bytes() }.getOrNull() ?: return null
        val json = String(bytes, Charsets.UTF_8)
        val header = runCatching { E2EESession.deserializeHeader(json) }.getOrNull() ?: return null
        val prekey = header.pre ?: return null
        return prekey.spkId to prekey.opkId
    }

    /** Return the identity public key if available. */
    suspend fun identityPublicKey(): ByteArray? {
        val (_, pub, _) = loadIdentity() ?: return null
        return pub
    }

    /** Build a backup bundle of the identity, signed pre-key, one-time pre-key and user static keys. */
    suspend fun exportBackup(signedIds: List<Long>, opkIds: List<Long>): E2EEBackupBundle? {
        // Returns null without an identity. Requested ids that have no stored key are left out of
        // the lists without error, and the reads take no lock.
        val idt = loadIdentity() ?: return null
        val idPriv = idt.third
        val signedPrivs = signedIds.mapNotNull { id ->
            loadSignedPrePriv(id)?.let { id to it.encodeBase64() }
        }
        val opkPrivs = opkIds.mapNotNull { id ->
            opkPriv(id)?.let { id to it.encodeBase64() }
        }
        val userStatic = loadUserStaticKey()
        // A missing user static pair exports as empty strings, which importBackup treats as
        // nothing to restore.
        val pubUserStatic = userStatic?.publicKey?.encodeBase64() ?: ""
        val privUserStatic = userStatic?.privateKey?.encodeBase64() ?: ""
        return E2EEBackupBundle(
            idt.first,
            idt.second.encodeBase64(),
            idPriv.encodeBase64(),
            signedPrivs.map { E2EEBackupKey(it.first, it.second) },
            opkPrivs.map { E2EEBackupKey(it.first, it.second) },
            pubUserStatic,
            privUserStatic
        )
    }

    // Restores all keys from the backup under the lock, then reads them back to confirm they were stored.
    suspend fun importBackup(bundle: E2EEBackupBundle, isCurrent: () -> Boolean): Boolean {
        // Everything is decoded before the lock is taken, so malformed input is rejected without
        // writing anything.
        val edPub = runCatching { bundle.identityPub.decodeBase64Bytes() }.getOrNull() ?: return false
        val edPriv = runCatching { bundle.identityPriv.decodeBase64Bytes() }.getOrNull() ?: return false
        val signedPrekeys = bundle.signedPreKeys.mapNotNull { sp ->
            runCatching { sp.keyId to sp.priv.decodeBase64Bytes() }.getOrNull()
        }
        val opks = bundle.oneTimeKeys.mapNotNull { opk ->
            runCatching { opk.keyId to opk.priv.decodeBase64Bytes() }.getOrNull()
        }
        // A key whose decoding throws is dropped by mapNotNull, and this size check then rejects
        // the bundle. For example, 3 signed keys with one bad entry leave 2, and 2 != 3 returns
        // false.
        if (signedPrekeys.size != bundle.signedPreKeys.size || opks.size != bundle.oneTimeKeys.size) return false
        mutex.withLock {
            // Returning false partway through leaves the keys already written in place.
            if (!isCurrent()) return false
            saveIdentityLocked(bundle.registrationId, edPub, edPriv)
            signedPrekeys.forEach { (keyId, priv) ->
                if (!isCurrent()) return false
                saveSignedPrePrivLocked(keyId, priv)
            }
            opks.forEach { (keyId, priv) ->
                if (!isCurrent()) return false
                saveOpkPrivLocked(keyId, priv)
            }
            if (bundle.userStaticPub.isNotEmpty() && bundle.userStaticPriv.isNotEmpty()) {
                if (!isCurrent()) return false
                // The user static strings are stored as given, without decoding, and are not
                // checked in the read-back below.
                store.saveSecurePref(kUserStatic(), bundle.userStaticPub + "|" + bundle.userStaticPriv)
            }
            if (!isCurrent()) return false
            val identity = loadIdentity() ?: return false
            if (identity.first != bundle.registrationId ||
                !identity.second.contentEquals(edPub) ||
                !identity.third.contentEquals(edPriv)) return false
            // Both store and cache must match. The cache matches only if the read-back in
            // saveSignedPrePrivLocked succeeded during this same locked import.
            signedPrekeys.forEach { (keyId, priv) ->
                val stored = loadSignedPrePriv(keyId)
                if (stored == null || !stored.contentEquals(priv)) return false
                val cached = signedPreCache[keyId]
                if (cached == null || !cached.contentEquals(priv)) return false
            }
            opks.forEach { (keyId, priv) ->
                val stored = loadOpkPriv(keyId)
                if (stored == null || !stored.contentEquals(priv)) return false
                val cached = opkCache[keyId]
                if (cached == null || !cached.contentEquals(priv)) return false
            }
            return true
        }
    }

    /**
     * keyId holds the dhsPub string that encryptFor takes from the loaded session state.
     */
    class DeviceEnvelope(val userId: Long, val deviceId: Long, val keyId: String, val ciphertext: String, val ratchetHeader: String)
}
