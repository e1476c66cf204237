package im.hermes.client.crypto

import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Sender Keys 群組端對端加密。
 *
 * 流程：
 *   1. [newSenderKey] 產生本機 Sender Key。
 *   2. [sealSenderKey] 把它包進 pairwise envelope（ECDH 對方 signed-prekey 公鑰 →
 *      HKDF → AES-GCM），ephemeral 公鑰放在 ratchetHeader 欄。
 *   3. [encryptMessage] 以 Sender Key + 隨機種子衍生每則訊息的金鑰
 *      （HKDF(SK, seed)），seed+nonce+epoch+n+dist 序列化
 *      進 [MsgHeader]；[decryptMessage] 收訊時反向。
 */
object GroupE2EE {

    private const val ENVELOPE_INFO = "HermesGroupSKv1"
    private const val MSG_INFO = "HermesGroupMsgv1"
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** 訊息 header（明文、每則 AES-GCM AAD）— 只有 seed/nonce/epoch/n 不足以解：需成員的 SK。 */
    @Serializable
    data class MsgHeader(
        val epoch: Long,
        val n: Long,
        val dist: String,
        val seed: String,
        val nonce: String,
    )

    /** [sealSenderKey] 的產物。 */
    class Envelope(val ciphertext: String, val ratchetHeader: String)

    /** [encryptMessage] 的產物。 */
    class Message(val ciphertext: String, val header: String)

    /** 產生本機 Sender Key（32 位元組隨機）。 */
    fun newSenderKey(): ByteArray = E2EECrypto.randomBytes(32)

    // ───── 金鑰分發 envelope（pairwise）─────

    /** Seal [senderKey] 給對方 [recipientSignedPreKeyPub]（recipient 的 signed-prekey X25519 公鑰）。 */
    fun sealSenderKey(
        senderKey: ByteArray,
        recipientSignedPreKeyPub: ByteArray,
        conversationId: Long,
        keyEpoch: Long,
    ): Envelope {
        /**
         * A fresh ephemeral key per seal makes the shared secret, and so the derived key and
         * nonce, unique to this envelope. Reusing one for the same recipient would repeat the same
         * key and GCM nonce.
         */
        val eph = E2EECrypto.generateX25519()
        val shared = E2EECrypto.x25519Dh(eph.privateKey, recipientSignedPreKeyPub)
        val (key, nonce) = envelopeKeyMaterial(shared)
        /**
         * The AAD binds the envelope to conversationId and keyEpoch, so opening it under any other
         * pair fails the tag check.
         */
        val ct = E2EECrypto.aesGcmEncrypt(key, nonce, senderKey, envelopeAad(conversationId, keyEpoch))
        return Envelope(
            ciphertext = ct.encodeBase64(),
            ratchetHeader = eph.publicKey.encodeBase64(), // ephemeral 公鑰
        )
    }

    /** 反向：用本機 signed-prekey 私鑰 + envelope 內 ephemeral 公鑰，解出 SenderKey。失敗回 null。 */
    fun openSenderKey(
        ciphertextB64: String,
        ephemeralPubB64: String,
        recipientSignedPreKeyPriv: ByteArray,
        conversationId: Long,
        keyEpoch: Long,
    ): ByteArray? {
        return try {
            // Any decode, DH or GCM failure is caught, so a wrong private key, tampered data or
            // mismatched AAD all return null.
            val ePub = ephemeralPubB64.decodeBase64Bytes()
            val shared = E2EECrypto.x25519Dh(recipientSignedPreKeyPriv, ePub)
            val (key, nonce) = envelopeKeyMaterial(shared)
            E2EECrypto.aesGcmDecrypt(key, nonce, ciphertextB64.decodeBase64Bytes(), envelopeAad(conversationId, keyEpoch))
        } catch (_: Throwable) {
            null
        }
    }

    // ───── 群組訊息加解密 ─────

    /** 用 [senderKey] 加密群組訊息 [plaintext]。回 opaque [ciphertext] + 明文 AES-GCM JSON [header]。 */
    fun encryptMessage(
        senderKey: ByteArray,
        plaintext: ByteArray,
        keyEpoch: Long,
        counter: Long,
        distributionId: String,
    ): Message {
        // A fresh 16-byte seed gives every message its own key from the same sender key, alongside
        // a random 12-byte nonce.
        val seed = E2EECrypto.randomBytes(16)
        val nonce = E2EECrypto.randomBytes(12)
        val hdr = MsgHeader(keyEpoch, counter, distributionId, seed.encodeBase64(), nonce.encodeBase64())
        // These exact bytes are both the AAD and the sent header. Decrypt authenticates the
        // received bytes, not a re-encoding, so JSON formatting never affects verification.
        val hdrBytes = json.encodeToString(MsgHeader.serializer(), hdr).encodeToByteArray()
        val msgKey = messageKey(senderKey, seed)
        val ct = E2EECrypto.aesGcmEncrypt(msgKey, nonce, plaintext, hdrBytes)
        return Message(ciphertext = ct.encodeBase64(), header = hdrBytes.encodeBase64())
    }

    /** 解密。SK 不對 / 被竄改 → 解密失敗 → 回 null。 */
    fun decryptMessage(senderKey: ByteArray, ciphertextB64: String, headerB64: String): ByteArray? {
        return try {
            val hdrBytes = headerB64.decodeBase64Bytes()
            // The header is parsed before it is authenticated. A forged seed or nonce still fails,
            // because hdrBytes is the AAD.
            val hdr = json.decodeFromString(MsgHeader.serializer(), hdrBytes.decodeToString())
            val msgKey = messageKey(senderKey, hdr.seed.decodeBase64Bytes())
            E2EECrypto.aesGcmDecrypt(msgKey, hdr.nonce.decodeBase64Bytes(), ciphertextB64.decodeBase64Bytes(), hdrBytes)
        } catch (_: Throwable) {
            null
        }
    }

    /** 解析訊息 header。解析失敗回 null。 */
    fun parseHeader(headerB64: String): MsgHeader? {
        return try {
            // This parses without the sender key, so fields returned here are not authenticated.
            json.decodeFromString(MsgHeader.serializer(), headerB64.decodeBase64Bytes().decodeToString())
        } catch (_: Throwable) { null }
    }

    // ───── 內部：HKDF 金鑰推導 ─────

    /** ECDH 共享秘密 → (AES-GCM 金鑰 32B, GCM nonce 12B)。 */
    private fun envelopeKeyMaterial(shared: ByteArray): Pair<ByteArray, ByteArray> {
        // The 44-byte output is split so bytes 0–31 become the AES key and bytes 32–43 the GCM
        // nonce. HKDF needs two HMAC blocks for this.
        val okm = Hkdf.derive(shared, ByteArray(32), ENVELOPE_INFO.encodeToByteArray(), 32 + 12)
        return okm.copyOfRange(0, 32) to okm.copyOfRange(32, 44)
    }

    /** Envelope AES-GCM 的 AAD：跨 (conversationId, keyEpoch) 對應的 envelope 不可互換。 */
    private fun envelopeAad(conversationId: Long, keyEpoch: Long): ByteArray =
        "$conversationId:$keyEpoch".encodeToByteArray()

    /**
     * The per-message key is HKDF(ikm = senderKey, salt = seed, info = MSG_INFO), 32 bytes.
     */
    private fun messageKey(senderKey: ByteArray, seed: ByteArray): ByteArray =
        Hkdf.derive(senderKey, seed, MSG_INFO.encodeToByteArray(), 32)
}
