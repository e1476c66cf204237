package im.hermes.client.crypto

import im.hermes.client.SessionStore
import im.hermes.client.model.DeviceKeyBundle
import io.ktor.util.decodeBase64Bytes
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class E2EEManager(
    private val store: SessionStore,
) {

    /**
     * Serializes ensureSession so the load, compare and save steps never interleave.
     */
    private val mutex = Mutex()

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
        if (!isCurrent()) return false
        // A non-numeric device id fails the call.
        val peerDeviceId = bundle.deviceId.toLongOrNull() ?: return false
        val identB64 = bundle.identityKey?.publicKey ?: return false
        val spkPubB64 = bundle.signedPreKey?.publicKey ?: return false

        val existing = loadSession(peerUserId, peerDeviceId)
        if (existing != null) {
            // With no stored identity this comparison fails, so the session is cleared and
            // recreated.
            val keysMatch = store.loadSecurePref(kPeerIdentity(peerUserId, peerDeviceId)) == identB64
            val storedSpk = store.loadSecurePref(kPeerSpk(peerUserId, peerDeviceId))
            // A missing stored signed prekey counts as a match, so the existing session is kept
            // and the key is saved below instead of rebuilding the session.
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
            clearSessionLocked(peerUserId, peerDeviceId)
        }

        val local = localKeys() ?: return false
        val identBytes = identB64.decodeBase64Bytes()
        val signedPreKey = bundle.signedPreKey ?: return false
        val peer = E2EESession.PeerBundle(
            peerIdentityPub = identBytes,
            peerSignedPreKeyId = signedPreKey.keyId,
            peerSignedPreKeyPub = signedPreKey.publicKey.decodeBase64Bytes(),
            peerSignedPreKeySig = signedPreKey.signature.decodeBase64Bytes(),
            peerOneTimeKeyId = bundle.oneTimeKey?.keyId ?: -1,
            peerOneTimeKeyPub = bundle.oneTimeKey?.publicKey?.decodeBase64Bytes(),
        )
        val session = E2EESession.initiate(peer, local) ?: return false
        // isCurrent is checked again before every write, so a caller that stops being current
        // leaves nothing saved.
        if (!isCurrent()) return false
        saveSession(peerUserId, peerDeviceId, session)
        store.saveSecurePref(kPeerIdentity(peerUserId, peerDeviceId), identB64)
        store.saveSecurePref(kPeerSpk(peerUserId, peerDeviceId), spkPubB64)
        return true
    }

}
