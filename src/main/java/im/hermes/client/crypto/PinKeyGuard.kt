package im.hermes.client.crypto

import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64

/**
 * 私鑰的「PIN × server-share 二因子」封裝。
 *
 * PIN 透過 [BackupKdf] 延展，再與 server-share 串接，以 HKDF 合成包裹 key，
 * AES-256-GCM 加密私鑰。缺任一因子都解不開私鑰。
 */
object PinKeyGuard {
    /**
     * This is the HKDF info string. Changing it changes every derived key and strands all existing
     * Sealed records.
     */
    private const val WRAP_INFO = "HermesPinKeyGuardv1"

    /** 封裝後的私鑰：所有欄位皆 Base64。 */
    class Sealed(
        /** AES-GCM 密文 + tag。 */
        val ciphertext: String,
        /** 12-byte AES-GCM nonce。 */
        val nonce: String,
        /** 16-byte KDF salt（用於 PIN 延展）。 */
        val salt: String,
        /** KDF 識別碼，+ iter 解包用 — 同 MessageBackupCrypto。 */
        val kdf: String,
        val kdfIter: Int,
    )

    /**
     * 以 PIN + server-share 用 AES-256-GCM 封裝 [privateKey]。
     */
    fun wrap(privateKey: ByteArray, pin: String, serverShare: ByteArray): Sealed {
        val salt = E2EECrypto.randomBytes(16)
        val nonce = E2EECrypto.randomBytes(12)
        /**
         * The kdf label and iter stored in Sealed must equal the values passed here. Both literals
         * are repeated below.
         */
        val key = deriveWrapKey(pin, serverShare, salt, kdf = "scrypt", kdfIter = BackupKdf.DEFAULT_ITER)
        val ciphertext = E2EECrypto.aesGcmEncrypt(key, nonce, privateKey, ByteArray(0))
        return Sealed(
            ciphertext = ciphertext.encodeBase64(),
            nonce = nonce.encodeBase64(),
            salt = salt.encodeBase64(),
            kdf = "scrypt",
            kdfIter = BackupKdf.DEFAULT_ITER,
        )
    }

    /**
     * 解開私鑰；PIN 或 server-share 錯或被竄改 → null（GCM 驗不了 tag）。
     * 使用同封裝紀錄自帶的 KDF 引數、復原同一把 key。
     */
    fun unwrap(sealed: Sealed, pin: String, serverShare: ByteArray): ByteArray? = runCatching {
        // Any decode or KDF exception also yields null, indistinguishable from a wrong PIN or
        // share.
        val salt = sealed.salt.decodeBase64Bytes()
        val nonce = sealed.nonce.decodeBase64Bytes()
        val key = deriveWrapKey(pin, serverShare, salt, sealed.kdf, sealed.kdfIter)
        E2EECrypto.aesGcmDecrypt(key, nonce, sealed.ciphertext.decodeBase64Bytes(), ByteArray(0))
    }.getOrNull()

    /** PIN 透過 [BackupKdf] 延展；延展結果與 server-share 串接作為 HKDF 的 IKM。 */
    private fun deriveWrapKey(pin: String, serverShare: ByteArray, salt: ByteArray, kdf: String, kdfIter: Int): ByteArray {
        val stretchedPin = BackupKdf.derive(kdf, kdfIter, pin.encodeToByteArray(), salt, 32)
        // The IKM is the 32-byte stretched PIN followed by serverShare, and the order matters. The
        // HKDF salt is fixed, so per-record randomness comes from the KDF salt.
        return Hkdf.derive(stretchedPin + serverShare, ByteArray(32), WRAP_INFO.encodeToByteArray(), 32)
    }
}
