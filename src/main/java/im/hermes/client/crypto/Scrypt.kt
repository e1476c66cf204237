/*
 * Derives a key from a password and salt with scrypt built on Pbkdf2. derive expands the inputs
 * with one PBKDF2 iteration into p blocks of 128*r bytes, runs each block through roMix, and feeds
 * the mixed bytes back as the salt of a final PBKDF2 call. roMix turns a block into little-endian
 * 32-bit words, fills a table of n states, then revisits it at data-dependent indices. Each state
 * change goes through blockMix, which chains salsa20_8 over 64-byte sub-blocks.
 */
package im.hermes.client.crypto

/**
 * scrypt（RFC 7914）純 Kotlin 實作。
 *
 * 結構：B ← Pbkdf2(P,S,1,128·r·p)；each block: B_i ← ROMix(B_i,N,r)；DK ← Pbkdf2(P,B,1,dkLen)。
 * 所有運算皆 32-bit 字（Salsa20/8、BlockMix、ROMix）。
 */
object Scrypt {
    /** 預設 logN（15 → N=32768）。 */
    const val LOG_N = 15
    const val R = 8
    const val P = 1

    fun derive(password: ByteArray, salt: ByteArray, logN: Int, r: Int, p: Int, dkLen: Int): ByteArray {
        // Capping logN at 30 keeps 1 shl logN a positive Int, so the mask n - 1 works; logN 15
        // gives n 32768.
        require(logN in 1..30) { "logN 超出範圍" }
        require(r >= 1 && p >= 1) { "r/p 必須 >= 1" }
        val n = 1 shl logN
        val blockSize = 128 * r

        // With r 8 and p 1 this yields 1024 bytes, split into p independent blocks.
        val b = Pbkdf2.derive(password, salt, 1, p * blockSize)
        for (i in 0 until p) {
            val block = b.copyOfRange(i * blockSize, (i + 1) * blockSize)
            val mixed = roMix(block, n, r)
            mixed.copyInto(b, i * blockSize)
        }
        return Pbkdf2.derive(password, b, 1, dkLen)
    }

    // ─── ROMix（32-bit 字陣列）─────────────────────────────────────────────

    private fun roMix(block: ByteArray, n: Int, r: Int): ByteArray {
        val words = bytesToWordsLE(block)
        val wpb = 32 * r   // 一個 BlockMix 區塊在 32 字單位的長度
        // The table holds n states of 32*r words; with n 32768 and r 8 that is 32768*256 ints,
        // about 32 MiB.
        val v = Array(n) { IntArray(0) }
        var x = words
        for (i in 0 until n) {
            v[i] = x.copyOf()
            x = blockMix(x, r)
        }
        val mask = n - 1
        for (i in 0 until n) {
            // Integerify reads the first word of the last 64-byte sub-block, with r 8 word 240,
            // and masks it to 0..n-1 because n is a power of two.
            val j = x[(2 * r - 1) * 16] and mask   // 取每區塊最後一個 64-byte 子區塊的 Integerify mod N
            val vj = v[j]
            // Here x is the latest blockMix result and is not stored in v, so the in-place xor
            // leaves table entries unchanged.
            for (k in 0 until wpb) x[k] = x[k] xor vj[k]
            x = blockMix(x, r)
        }
        return wordsToBytesLE(x)
    }

    private fun blockMix(b: IntArray, r: Int): IntArray {
        val y = IntArray(32 * r)
        var x = IntArray(16)
        val lastSub = 2 * r - 1
        // X starts as the last 64-byte sub-block of the input.
        b.copyInto(x, 0, lastSub * 16, lastSub * 16 + 16)
        val t = IntArray(16)
        for (i in 0 until 2 * r) {
            for (k in 0 until 16) t[k] = x[k] xor b[i * 16 + k]
            // t is the input and x receives the output, which then feeds the next sub-block.
            salsa20_8(t, x)
            // Even-indexed outputs fill the first half and odd ones the second: with r 2, i 0, 1,
            // 2, 3 land at word offsets 0, 32, 16, 48.
            val dst = if (i % 2 == 0) (i / 2) * 16 else (r + (i - 1) / 2) * 16
            x.copyInto(y, dst, 0, 16)
        }
        return y
    }

    // ─── Salsa20/8（16 字陣列，結果寫入 out）────────────────────────────────

    private fun salsa20_8(input: IntArray, out: IntArray) {
        // Work is done on a copy so the feed-forward can add the original words; Int addition
        // wraps mod 2^32.
        val x = input.copyOf(16)
        // Rotates left by n bits; ushr stops the sign bit from filling in.
        fun r_(v: Int, n: Int) = (v shl n) or (v ushr (32 - n))
        // Four passes of a column round followed by a row round give eight rounds.
        repeat(4) {
            x[4] = x[4] xor r_(x[0] + x[12], 7)
            x[8] = x[8] xor r_(x[4] + x[0], 9)
            x[12] = x[12] xor r_(x[8] + x[4], 13)
            x[0] = x[0] xor r_(x[12] + x[8], 18)
            x[9] = x[9] xor r_(x[5] + x[1], 7)
            x[13] = x[13] xor r_(x[9] + x[5], 9)
            x[1] = x[1] xor r_(x[13] + x[9], 13)
            x[5] = x[5] xor r_(x[1] + x[13], 18)
            x[14] = x[14] xor r_(x[10] + x[6], 7)
            x[2] = x[2] xor r_(x[14] + x[10], 9)
            x[6] = x[6] xor r_(x[2] + x[14], 13)
            x[10] = x[10] xor r_(x[6] + x[2], 18)
            x[3] = x[3] xor r_(x[15] + x[11], 7)
            x[7] = x[7] xor r_(x[3] + x[15], 9)
            x[11] = x[11] xor r_(x[7] + x[3], 13)
            x[15] = x[15] xor r_(x[11] + x[7], 18)
            x[1] = x[1] xor r_(x[0] + x[3], 7)
            x[2] = x[2] xor r_(x[1] + x[0], 9)
            x[3] = x[3] xor r_(x[2] + x[1], 13)
            x[0] = x[0] xor r_(x[3] + x[2], 18)
            x[6] = x[6] xor r_(x[5] + x[4], 7)
            x[7] = x[7] xor r_(x[6] + x[5], 9)
            x[4] = x[4] xor r_(x[7] + x[6], 13)
            x[5] = x[5] xor r_(x[4] + x[7], 18)
            x[11] = x[11] xor r_(x[10] + x[9], 7)
            x[8] = x[8] xor r_(x[11] + x[10], 9)
            x[9] = x[9] xor r_(x[8] + x[11], 13)
            x[10] = x[10] xor r_(x[9] + x[8], 18)
            x[12] = x[12] xor r_(x[15] + x[14], 7)
            x[13] = x[13] xor r_(x[12] + x[15], 9)
            x[14] = x[14] xor r_(x[13] + x[12], 13)
            x[15] = x[15] xor r_(x[14] + x[13], 18)
        }
        // Feed-forward: each output word is the mixed word plus its input word.
        for (i in 0 until 16) out[i] = x[i] + input[i]
    }

    // ─── Little-endian 32-bit 封裝輔助（免用 ByteBuffer）─────

    private fun bytesToWordsLE(b: ByteArray): IntArray {
        val w = IntArray(b.size / 4)
        for (i in w.indices) {
            val o = i * 4
            // Masking with 0xFF stops negative bytes from sign-extending into higher bits.
            w[i] = (b[o].toInt() and 0xFF) or
                ((b[o + 1].toInt() and 0xFF) shl 8) or
                ((b[o + 2].toInt() and 0xFF) shl 16) or
                ((b[o + 3].toInt() and 0xFF) shl 24)
        }
        return w
    }

    private fun wordsToBytesLE(w: IntArray): ByteArray {
        val b = ByteArray(w.size * 4)
        for (i in w.indices) {
            val o = i * 4
            b[o] = (w[i] and 0xFF).toByte()
            b[o + 1] = ((w[i] ushr 8) and 0xFF).toByte()
            b[o + 2] = ((w[i] ushr 16) and 0xFF).toByte()
            b[o + 3] = ((w[i] ushr 24) and 0xFF).toByte()
        }
        return b
    }
}
