/*
 * Derives keys with PBKDF2 over HMAC-SHA256 from E2EECrypto.hmacSha256. derive splits the
 * requested length into 32-byte blocks, has deriveBlock compute each from its 1-based index, and
 * concatenates them into one buffer.
 */
package im.hermes.client.crypto

/**
 * PBKDF2-HMAC-SHA256 純 Kotlin 實作。
 *
 * 標準 PBKDF2（RFC 8018）：
 *   U_1 = HMAC(P, S || INT32BE(i)); U_j = HMAC(P, U_{j-1}); T_i = U_1 xor ... xor U_c
 */
object Pbkdf2 {
    private const val HASH_LEN = 32

    fun derive(password: ByteArray, salt: ByteArray, iterations: Int, keyLen: Int): ByteArray {
        require(iterations > 0) { "iterations 必須 > 0" }
        // 輸出區塊數
        val blocks = (keyLen + HASH_LEN - 1) / HASH_LEN
        // Ceiling division sizes the buffer: keyLen 40 gives 2 blocks and a 64-byte buffer, which
        // is cut back to 40 bytes; keyLen 0 gives no blocks and an empty result.
        val out = ByteArray(blocks * HASH_LEN)
        for (i in 1..blocks) {
            val t = deriveBlock(password, salt, iterations, i)
            t.copyInto(out, (i - 1) * HASH_LEN)
        }
        return out.copyOfRange(0, keyLen)
    }

    private fun deriveBlock(password: ByteArray, salt: ByteArray, iterations: Int, blockIndex: Int): ByteArray {
        // INT32_BE(blockIndex)
        val intBytes = byteArrayOf(
            (blockIndex ushr 24).toByte(),
            (blockIndex ushr 16).toByte(),
            (blockIndex ushr 8).toByte(),
            blockIndex.toByte(),
        )
        val saltBlock = salt + intBytes
        var u = E2EECrypto.hmacSha256(password, saltBlock)   // U_1
        val t = u.copyOf()
        // With iterations 1 this range is empty, so the block is U_1 alone, which is how Scrypt
        // calls it.
        for (i in 2..iterations) {
            u = E2EECrypto.hmacSha256(password, u)
            for (k in t.indices) t[k] = (t[k].toInt() xor u[k].toInt()).toByte()
        }
        return t
    }
}
