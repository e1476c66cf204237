package im.hermes.client.crypto

import im.hermes.client.SessionStore
import io.ktor.util.encodeBase64
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class E2EEManager(
    private val store: SessionStore,
    private val selfUserId: Long,
    private val selfDeviceId: Long
) {
    private val mutex = Mutex()
    // 内存缓存：已写入并回读校验过的私钥
    private val signedPreCache = java.util.HashMap<Long, ByteArray>()
    private val opkCache = java.util.HashMap<Long, ByteArray>()
    // 最近一次 decrypt 失败的原因
    var lastDecryptError: String = ""
        private set

    /**
     * Identity and prekey keys are scoped per user only. Session and peer keys below also include
     * selfDeviceId, so each own device keeps separate peer state.
     */
    private fun kIdentity(): String = "e2ee_id_$selfUserId"
    private fun kSigned(id: Long): String = "e2ee_spk_${selfUserId}_${id}"
    private fun kOpk(id: Long): String = "e2ee_opk_${selfUserId}_${id}"
    private fun kSession(peerUserId: Long, peerDeviceId: Long): String =
        "e2ee_sess_${selfUserId}_${selfDeviceId}_${peerUserId}_${peerDeviceId}"
    private fun kPeerIdentity(peerUserId: Long, peerDeviceId: Long): String =
        "e2ee_peerik_${selfUserId}_${selfDeviceId}_${peerUserId}_${peerDeviceId}"
    private fun kPeerSpk(peerUserId: Long, peerDeviceId: Long): String =
        "e2ee_peerspk_${selfUserId}_${selfDeviceId}_${peerUserId}_${peerDeviceId}"

    suspend fun saveIdentity(registrationId: Int, edPub: ByteArray, edPriv: ByteArray) = mutex.withLock {
        saveIdentityLocked(registrationId, edPub, edPriv)
    }

    /**
     * Call only while holding mutex. The kotlinx Mutex is not reentrant, so calling the public
     * saveIdentity from here would suspend forever.
     */
    private suspend fun saveIdentityLocked(registrationId: Int, edPub: ByteArray, edPriv: ByteArray) {
        // Stored as "registrationId|pubBase64|privBase64". Base64 never contains '|', so splitting
        // on '|' gives exactly three fields.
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
            // A failed read or mismatch drops any older entry, so the cache never serves a key
            // that differs from storage.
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

}
