package im.hermes.client.crypto

import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64

/**
 * 訊息備份 master key 的純 crypto helper。
 *
 * KDF：新備份預設 scrypt；舊備份用其紀錄的 kdf 仍可解（向後相容）。
 */
object MessageBackupCrypto {

    // ─── Wrapped blob ─
    // passphrase → KDF（依 kdf label）→ AES-Key → AES-256-GCM 包 masterKey。
    class Wrapped(
        val ciphertext: String,
        val nonce: String,
        val salt: String,
        val kdf: String,
        val kdfIter: Int,
    )

    const val NEW_KDF = "scrypt"
    /**
     * Wrapped.kdf is passed back verbatim to BackupKdf.derive on unwrap, so these label strings
     * must never change once records exist.
     */
    const val KDF = "pbkdf2-sha256"
    const val ITERATIONS = 210000
    /** 新備份預設的 scrypt 參數；舊備份用紀錄參數。 */
    val NEW_KDF_ITER = BackupKdf.DEFAULT_ITER
    private const val B32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    /** 產生一份 32-byte random master key（AES-256 用） */
    fun newMasterKey(): ByteArray = E2EECrypto.randomBytes(32)

    /**
     * 20 bytes is 160 bits, which is exactly 32 base32 characters with no partial group. Grouped
     * by 4, that gives 8 groups and 7 dashes.
     */
    const val RECOVERY_CODE_BYTES = 20
    const val RECOVERY_GROUP_SIZE = 4

    /** 產生一組 recovery code：32 字 base32 + 每 4 字 "-"（人類抄寫友善）。 */
    fun newRecoveryCode(): String = formatRecoveryCode(base32Encode(E2EECrypto.randomBytes(RECOVERY_CODE_BYTES)))

    fun formatRecoveryCode(raw: String): String =
        raw.chunked(RECOVERY_GROUP_SIZE).joinToString("-")

    /** 正規化使用者輸入的 recovery code 以對齊產生端：轉大寫、去空白／"-"、易混字元歸一（I/L→1, O→0）。 */
    fun normalizeRecoveryCode(input: String): String =
        input.uppercase()
            .filterNot { it.isWhitespace() || it == '-' }
            .map {
                // Wrap and unwrap both normalize, so the KDF sees the mapped form. Changing this
                // mapping locks out every existing recovery wrap.
                when (it) {
                    'I', 'L' -> '1'
                    'O' -> '0'
                    else -> it
                }
            }
            .joinToString("")

    /**
     * 用 secret 包裹 masterKey，回 {ciphertext, nonce, salt, kdf, kdfIter}。
     * 預設 scrypt；可指定舊 kdf+iter。
     */
    fun wrapMasterKey(
        masterKey: ByteArray,
        secret: String,
        kdf: String = NEW_KDF,
        kdfIter: Int = NEW_KDF_ITER,
    ): Wrapped {
        // A fresh salt and nonce are drawn on every call, so wrapping the same key twice gives
        // different output.
        val salt = E2EECrypto.randomBytes(16)
        val nonce = E2EECrypto.randomBytes(12)
        val kek = BackupKdf.derive(kdf, kdfIter, secret.encodeToByteArray(), salt, 32)
        val ciphertext = E2EECrypto.aesGcmEncrypt(kek, nonce, masterKey, ByteArray(0))
        return Wrapped(
            ciphertext = ciphertext.encodeBase64(),
            nonce = nonce.encodeBase64(),
            salt = salt.encodeBase64(),
            kdf = kdf,
            kdfIter = kdfIter,
        )
    }

    /**
     * 從 wrapped 用 secret 拆出 masterKey；密碼錯 → AES-GCM auth tag 驗證失敗 → null。
     * 依紀錄自帶的 kdf label 用對應 KDF（舊備份用舊 kdf、新備份用 scrypt）。
     */
    fun unwrapMasterKey(wrapped: Wrapped, secret: String): ByteArray? = runCatching {
        // Any exception, such as malformed Base64 or a KDF failure, also becomes null, the same
        // result as a wrong secret.
        val salt = wrapped.salt.decodeBase64Bytes()
        val nonce = wrapped.nonce.decodeBase64Bytes()
        val kek = BackupKdf.derive(wrapped.kdf, wrapped.kdfIter, secret.encodeToByteArray(), salt, 32)
        E2EECrypto.aesGcmDecrypt(kek, nonce, wrapped.ciphertext.decodeBase64Bytes(), ByteArray(0))
    }.getOrNull()

    /** 用 recovery code 包裹 masterKey（走 wrapMasterKey 預設：scrypt）。 */
    fun wrapWithRecoveryCode(masterKey: ByteArray, recoveryCode: String): Wrapped =
        wrapMasterKey(masterKey, normalizeRecoveryCode(recoveryCode))

    /** recovery code 解開 masterKey；code 錯 → null（AES-GCM tag 驗證失敗）。 */
    fun unwrapWithRecoveryCode(wrapped: Wrapped, recoveryCode: String): ByteArray? =
        unwrapMasterKey(wrapped, normalizeRecoveryCode(recoveryCode))

    /**
     * AES-GCM 加密歷史 plaintext。masterKey 為 32-byte AES key。
     * Returns (ciphertext_b64, nonce_b64)。AAD 留空。
     */
    fun encryptHistory(
        masterKey: ByteArray,
        plaintext: ByteArray,
    ): Pair<String, String> {
        // One masterKey encrypts many histories, so each call needs its own random nonce. A nonce
        // must never repeat under this key.
        val nonce = E2EECrypto.randomBytes(12)
        val ct = E2EECrypto.aesGcmEncrypt(masterKey, nonce, plaintext, ByteArray(0))
        return ct.encodeBase64() to nonce.encodeBase64()
    }

    /** AES-GCM 解密歷史 ciphertext；tag 驗證失敗 → null（key 錯 or ciphertext 被改） */
    fun decryptHistory(
        masterKey: ByteArray,
        ciphertextB64: String,
        nonceB64: String,
    ): ByteArray? = runCatching {
        E2EECrypto.aesGcmDecrypt(
            masterKey,
            nonceB64.decodeBase64Bytes(),
            ciphertextB64.decodeBase64Bytes(),
            ByteArray(0),
        )
    }.getOrNull()

    private fun base32Encode(data: ByteArray): String {
        var bits = 0
        var value = 0
        val out = StringBuilder()
        for (b in data) {
            // Masking stops a negative byte from sign-extending. Bits above the low `bits` are
            // already emitted, so losing them to shl overflow does no harm.
            value = (value shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                out.append(B32_ALPHABET[(value shr (bits - 5)) and 0x1F])
                bits -= 5
            }
        }
        // Leftover bits are left-aligned and zero-padded, and no '=' is written. This branch is
        // never taken for 20-byte input.
        if (bits > 0) out.append(B32_ALPHABET[(value shl (5 - bits)) and 0x1F])
        return out.toString()
    }
}
