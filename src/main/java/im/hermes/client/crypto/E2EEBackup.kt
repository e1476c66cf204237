package im.hermes.client.crypto

import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import kotlinx.serialization.json.Json

/**
 * Password-encrypted backup blob for moving a device's E2EE state
 * (registration id + identity keypair + signed/one-time prekeys + static
 * key) to a new device.
 *
 * The plaintext [E2EEBackupBundle] is JSON-encoded -> AES-256-GCM encrypted
 * under a key derived from the user's password.  New blobs use scrypt
 * (memory-hard, via [BackupKdf]); old PBKDF2 blobs remain decryptable for
 * backward compatibility.
 */
object E2EEBackup {
    const val KDF = "pbkdf2-sha256"
    const val NEW_KDF = BackupKdf.SCRYPT
    const val ITERATIONS = 210_000
    val NEW_KDF_ITER = BackupKdf.DEFAULT_ITER

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    class Encrypted(val ciphertext: String, val nonce: String, val salt: String,
                    val kdf: String, val kdfIter: Int)

    fun encrypt(bundle: E2EEBackupBundle, password: String): Encrypted {
        val salt = E2EECrypto.randomBytes(16)
        val nonce = E2EECrypto.randomBytes(12)
        val key = BackupKdf.derive(NEW_KDF, NEW_KDF_ITER, password.encodeToByteArray(), salt, 32)
        val plain = json.encodeToString(E2EEBackupBundle.serializer(), bundle).encodeToByteArray()
        val ct = E2EECrypto.aesGcmEncrypt(key, nonce, plain, ByteArray(0))
        return Encrypted(ct.encodeBase64(), nonce.encodeBase64(), salt.encodeBase64(), NEW_KDF, NEW_KDF_ITER)
    }

    /** Returns null if the password/blob is wrong (AEAD tag mismatch) or anything else fails. */
    fun decrypt(ciphertextB64: String, nonceB64: String, saltB64: String, kdf: String, kdfIter: Int, password: String): E2EEBackupBundle? {
        return runCatching {
            val key = BackupKdf.derive(kdf, kdfIter, password.encodeToByteArray(), saltB64.decodeBase64Bytes(), 32)
            val plain = E2EECrypto.aesGcmDecrypt(key, nonceB64.decodeBase64Bytes(), ciphertextB64.decodeBase64Bytes(), ByteArray(0))
            json.decodeFromString(E2EEBackupBundle.serializer(), plain.decodeToString())
        }.getOrNull()
    }

}
