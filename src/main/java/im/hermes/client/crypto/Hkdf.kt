package im.hermes.client.crypto

/**
 * HMAC-SHA-256 的 HKDF 推導（Extract + Expand）。
 */
internal object Hkdf {
    private const val HASH_LEN = 32

    /**
     * @param ikm 輸入金鑰材料（sender key 或 DH 共享秘密）
     * @param salt 空 salt 會被視為 HashLen 個零位元組
     * @param info 上下文/域分辨字串
     * @param length 要導出的位元組數（最多 255 * HashLen）
     */
    fun derive(ikm: ByteArray, salt: ByteArray, info: ByteArray, length: Int): ByteArray {
        // An empty salt is replaced by HASH_LEN zero bytes before Extract.
        val effSalt = if (salt.isEmpty()) ByteArray(HASH_LEN) else salt
        val prk = E2EECrypto.hmacSha256(effSalt, ikm)
        return expand(prk, info, length)
    }

    private fun expand(prk: ByteArray, info: ByteArray, length: Int): ByteArray {
        // The block counter is a single byte from 1 to 255, so output is capped at 255 * 32 = 8160
        // bytes. A length of 0 returns an empty array.
        require(length <= 255 * HASH_LEN) { "HKDF length 過長" }
        val out = ByteArray(length)
        var t = ByteArray(0)
        var offset = 0
        var counter = 1
        while (offset < length) {
            // T(i) = HMAC(PRK, T(i-1) || info || i), with T(0) empty. For 44 bytes, T(1) supplies
            // 32 bytes and T(2) the last 12.
            val input = t + info + byteArrayOf(counter.toByte())
            t = E2EECrypto.hmacSha256(prk, input)
            val take = minOf(t.size, length - offset)
            t.copyInto(out, offset, 0, take)
            offset += take
            counter++
        }
        return out
    }
}
