package im.hermes.client.crypto

import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * 长期静态密钥端到端加密（scheme=2）。
 *
 * 含义：每个用户各有一把**长期** X25519 密钥对。发消息时客户端随机生成一把 32 字节内容密钥 ck
 * 加密正文，再用每位收件人的公钥把 ck 封装进去。
 *
 * 线格：
 *   信息：{ C = AES-GCM(key=ck, nonce, plaintext), nonce, keys[{uid,epk,wrap,wnonce}] }，
 *         每收件人一条，scheme=2。
 *   封装：X25519 → HKDF(info="HermesUserSealv1", salt=32 个 0) → 44 字节，
 *         [0:32] = wrap 密钥，[32:44] = 封装 GCM 的 12 字节 nonce；AAD = "<cid>:<uid>"；
 *         wrap 为 ck 的 AES-GCM 密文，epk 为临时公钥，wnonce 为空（nonce 由 HKDF 导出）。
 *   信息 AAD = 会话号的十进制字符串。
 */
object StaticE2EE {

    const val SCHEME = 2

    private const val SEAL_INFO = "HermesUserSealv1"
    private const val MSG_INFO = "HermesUserMsgv1"

    /** 一条收件人的封装密钥条目。 */
    @Serializable
    data class SealedKey(val uid: Long, val epk: String, val wrap: String, val wnonce: String)

    /** 本会话信息的完整封密载荷。 */
    class SealedMessage(val scheme: Int, val ciphertext: String, val nonce: String, val keys: List<SealedKey>)

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** 生成一把长期用户密钥对。 */
    fun newUserKeyPair(): E2EEKeyPair = E2EECrypto.generateX25519()

    // ---- 发送方 ----

    /**
     * 封装一条信息。[recipients] 为每个收件用户对应的 32 字节用户公钥。
     */
    fun encrypt(plaintext: ByteArray, recipients: Map<Long, ByteArray>, conversationId: Long): SealedMessage {
        // A fresh content key per message means its random nonce is used only once under that key.
        val ck = E2EECrypto.randomBytes(32)                      // ck（信息 GCM 密钥）
        val n = E2EECrypto.randomBytes(12)                       // 信息 nonce
        val ct = E2EECrypto.aesGcmEncrypt(ck, n, plaintext, msgAad(conversationId))
        // One entry per map key. An empty map gives a message nobody can open.
        val keys = recipients.map { (uid, pub) -> sealContentKey(ck, pub, uid, conversationId) }
        return SealedMessage(SCHEME, ct.encodeBase64(), n.encodeBase64(), keys)
    }

    private fun sealContentKey(ck: ByteArray, userPub: ByteArray, uid: Long, cid: Long): SealedKey {
        val eph = E2EECrypto.generateX25519()                    // 临时密钥 → epk
        val stretch = E2EECrypto.x25519Dh(eph.privateKey, userPub)
        val (wrapKey, sealNonce) = sealKeyMaterial(stretch)
        // The AAD binds the wrap to this conversation and uid, so an entry copied to another uid
        // or conversation fails to open.
        val wrap = E2EECrypto.aesGcmEncrypt(wrapKey, sealNonce, ck, sealAad(cid, uid))
        return SealedKey(uid, eph.publicKey.encodeBase64(), wrap.encodeBase64(), "")
    }

    // ---- 接收方 ----

    /**
     * 打开 [msg] 并返回内容。[myPriv] 是 [myUid] 对应的长期用户私钥。
     * 没有本人的收件人条目或无法解密时返回 null。
     */
    fun decrypt(msg: SealedMessage, myUid: Long, myPriv: ByteArray, conversationId: Long): ByteArray? {
        // Only the first entry for myUid is tried. An empty key list always gives null.
        val key = msg.keys.firstOrNull { it.uid == myUid } ?: return null
        return try {
            // This return leaves decrypt itself. A failed unwrap and a failed body decryption both
            // give null.
            val ck = openContentKey(key, myPriv, conversationId) ?: return null
            E2EECrypto.aesGcmDecrypt(ck, msg.nonce.decodeBase64Bytes(), msg.ciphertext.decodeBase64Bytes(), msgAad(conversationId))
        } catch (_: Throwable) { null }
    }

    private fun openContentKey(sk: SealedKey, myPriv: ByteArray, cid: Long): ByteArray? = try {
        val stretch = E2EECrypto.x25519Dh(myPriv, sk.epk.decodeBase64Bytes())
        val (wrapKey, sealNonce) = sealKeyMaterial(stretch)
        E2EECrypto.aesGcmDecrypt(wrapKey, sealNonce, sk.wrap.decodeBase64Bytes(), sealAad(cid, sk.uid))
    } catch (_: Throwable) { null }

    private fun sealKeyMaterial(shared: ByteArray): Pair<ByteArray, ByteArray> {
        // The 44 derived bytes split into a 32-byte wrap key and a 12-byte GCM nonce. Each
        // recipient gets a fresh ephemeral pair, so each wrap gets its own key and nonce, and
        // wnonce stays empty.
        val m = Hkdf.derive(shared, ByteArray(32), SEAL_INFO.encodeToByteArray(), 44)
        return m.copyOfRange(0, 32) to m.copyOfRange(32, 44)
    }

    /** 用 "<cid>" 绑定密文。 */
    private fun msgAad(cid: Long): ByteArray = cid.toString().encodeToByteArray()

    /** 用 "<cid>:<uid>" 绑定每条 wrap。 */
    private fun sealAad(cid: Long, uid: Long): ByteArray = "$cid:$uid".encodeToByteArray()

    // ---- 信封编码 ----

    fun encodeKeys(keys: List<SealedKey>): String =
        json.encodeToString(ListSerializer(SealedKey.serializer()), keys)

    /**
     * Malformed JSON gives null instead of throwing.
     */
    fun decodeKeys(s: String): List<SealedKey>? = try {
        json.decodeFromString(ListSerializer(SealedKey.serializer()), s)
    } catch (_: Throwable) { null }
}
