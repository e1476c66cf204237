package im.hermes.client.crypto

/**
 * Backup-key derivation dispatch.
 *
 * New blobs use **scrypt** via the pure-Kotlin [Scrypt] implementation,
 * with r=8, p=1.
 *
 * - `kdf="scrypt"`: deterministic, memory-hard KDF (pure-Kotlin [Scrypt]).
 *   The cost parameter is carried in the blob's `kdfIter` field so it can be
 *   raised without a format break.
 * - any other `kdf` (e.g. `"pbkdf2-sha256"`): legacy PBKDF2 fallback for old
 *   blobs, using `kdfIter` or 210 000 iterations when it is not positive.
 */
object BackupKdf {
    const val SCRYPT = "scrypt"
    const val PBKDF2 = "pbkdf2-sha256"

    /** Default scrypt cost, stored in the blob's `kdfIter` field.
     *  Raising the exponent by 1 roughly doubles the memory needed. */
    const val DEFAULT_KDF = SCRYPT
    val DEFAULT_ITER = 15           // log2(N)

    /** Legacy: number of PBKDF2 iterations used when a blob carries none. */
    private const val PBKDF2_FALLBACK_ITER = 210_000

    fun derive(kdf: String, kdfIter: Int, secret: ByteArray, salt: ByteArray, keyLen: Int): ByteArray =
        when (kdf) {
            SCRYPT -> Scrypt.derive(secret, salt, kdfIter, 8, 1, keyLen)
            else -> Pbkdf2.derive(secret, salt, kdfIter.takeIf { it > 0 } ?: PBKDF2_FALLBACK_ITER, keyLen)
        }
}
