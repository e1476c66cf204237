package im.hermes.client.crypto

import im.hermes.client.SessionStore

import io.ktor.util.decodeBase64Bytes

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class E2EEManager(private val store: SessionStore) {

    private val mutex = Mutex()
    /**
     * Maps key id to private key bytes; importBackup checks these entries when verifying.
     */
    private val signedPreCache = HashMap<Long, ByteArray>()
    private val opkCache = HashMap<Long, ByteArray>()

    // Restores all keys from the backup under the lock, then reads them back to confirm they were stored.
    suspend fun importBackup(bundle: E2EEBackupBundle, isCurrent: () -> Boolean): Boolean {
        val edPub = runCatching { bundle.identityPub.decodeBase64Bytes() }.getOrNull() ?: return false
        val edPriv = runCatching { bundle.identityPriv.decodeBase64Bytes() }.getOrNull() ?: return false
        val signedPrekeys = bundle.signedPreKeys.mapNotNull { sp ->
            runCatching { sp.keyId to sp.priv.decodeBase64Bytes() }.getOrNull()
        }
        val opks = bundle.oneTimeKeys.mapNotNull { opk ->
            runCatching { opk.keyId to opk.priv.decodeBase64Bytes() }.getOrNull()
        }
        // Rejects the whole bundle, before anything is written, if any prekey failed to decode,
        // since mapNotNull would otherwise drop it silently.
        if (signedPrekeys.size != bundle.signedPreKeys.size || opks.size != bundle.oneTimeKeys.size) return false
        mutex.withLock {
            // Rechecked before every write so an import that stops being current quits early;
            // writes already made are left in place.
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
            // Saved only when both halves are present, stored as "pub|priv".
            if (bundle.userStaticPub.isNotEmpty() && bundle.userStaticPriv.isNotEmpty()) {
                if (!isCurrent()) return false
                store.saveSecurePref(kUserStatic(), bundle.userStaticPub + "|" + bundle.userStaticPriv)
            }
            if (!isCurrent()) return false
            val identity = loadIdentity() ?: return false
            if (identity.first != bundle.registrationId ||
                !identity.second.contentEquals(edPub) ||
                !identity.third.contentEquals(edPriv)) return false
            signedPrekeys.forEach { (keyId, priv) ->
                val stored = loadSignedPrePriv(keyId)
                if (stored == null || !stored.contentEquals(priv)) return false
                // A key counts as restored only when both the store and the in-memory cache hold
                // matching bytes.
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

    class DeviceEnvelope(val userId: Long, val deviceId: Long, val keyId: String, val ciphertext: String, val ratchetHeader: String)
}
