package im.hermes.client.crypto

import io.ktor.util.encodeBase64

class E2EEManager {

    /** Return the identity public key if available. */
    suspend fun identityPublicKey(): ByteArray? {
        val (_, pub, _) = loadIdentity() ?: return null
        return pub
    }

    /** Build a backup bundle of the identity, signed pre-key, one-time pre-key and user static keys. */
    suspend fun exportBackup(signedIds: List<Long>, opkIds: List<Long>): E2EEBackupBundle? {
        // Without an identity, nothing is exported.
        val idt = loadIdentity() ?: return null
        val idPriv = idt.third
        // Ids with no stored key are silently dropped, so the bundle may hold fewer keys than
        // requested.
        val signedPrivs = signedIds.mapNotNull { id ->
            loadSignedPrePriv(id)?.let { id to it.encodeBase64() }
        }
        val opkPrivs = opkIds.mapNotNull { id ->
            opkPriv(id)?.let { id to it.encodeBase64() }
        }
        val userStatic = loadUserStaticKey()
        // Without a user static key, both fields become empty strings and the bundle is still
        // built.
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

}
