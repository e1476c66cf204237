package im.hermes.client.crypto

import io.ktor.util.decodeBase64Bytes
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

class E2EEManager {
    private val mutex = Mutex()

    private val signedPreCache: HashMap<Long, ByteArray> = HashMap()
    private val opkCache: HashMap<Long, ByteArray> = HashMap()

    private var lastDecryptError: String = ""

    suspend fun decryptFrom(
        senderUserId: Long,
        senderDeviceId: Long,
        ratchetHeader: String,
        ciphertext: String,
        allowSessionReset: Boolean = true,
        isCurrent: () -> Boolean = { true },
        onPlaintextCommitted: suspend (plaintext: ByteArray) -> Unit = {},
    ): ByteArray? {
        // Held across the whole call, including the commit callback, so decrypts never interleave;
        // released in finally on every exit.
        mutex.lock()
        try {
            if (!isCurrent()) return null
            val session = loadSession(senderUserId, senderDeviceId)
            val isFirstUse = session == null
            val hdrPre = peekPreKeyIds(ratchetHeader)
            if (hdrPre != null) warmResponderCache(hdrPre.first, hdrPre.second)
            if (hdrPre == null && isFirstUse) {
                lastDecryptError = "header 無 prekey(非首訊卻無 session)"
                return null
            }
            if (hdrPre != null && isFirstUse) {
                // Negative ids are not looked up; only ids of zero or more need a cached private
                // key.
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
            val result = E2EESession.decrypt(session, ratchetHeader, ciphertext, localKeys)
            if (result == null) {
                lastDecryptError = if (isFirstUse) "首訊 X3DH 解密失敗(SK 不符/SPK 簽章不符 → 跨平台原語不相容?)"
                    else "Double Ratchet 解密失敗(訊息鑰不符/亂序/session 不同步)"
                // Only an established session is cleared, and only while the call is still
                // current; a failed first message has no session to drop.
                if (allowSessionReset && !isFirstUse && isCurrent()) {
                    clearSessionLocked(senderUserId, senderDeviceId)
                }
                return null
            }
            // Checked again after decrypting because the caller may have gone stale; returning
            // here skips the commit.
            if (!isCurrent()) return null
            lastDecryptError = ""
            // The commit must complete even if the caller is cancelled meanwhile.
            withContext(NonCancellable) {
                onPlaintextCommitted(result.plaintext)
            }
            return result.plaintext
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Yields (spkId, opkId), or null when the header is not Base64, not parseable, or carries no
     * prekey.
     */
    private fun peekPreKeyIds(ratchetHeaderB64: String): Pair<Long, Long>? {
        val bytes = runCatching { ratchetHeaderB64.decodeBase64Bytes() }.getOrNull() ?: return null
        val json = String(bytes, Charsets.UTF_8)
        val header = runCatching { E2EESession.deserializeHeader(json) }.getOrNull() ?: return null
        val prekey = header.pre ?: return null
        return prekey.spkId to prekey.opkId
    }
}
