/*
 * Runs an end-to-end encrypted session: a prekey handshake sets up a Double Ratchet, and messages
 * are then encrypted and decrypted with it. initiate checks the peer's bundle, derives a shared
 * secret and returns a state whose sending chain is already started. encrypt and decrypt each take
 * a RatchetState and return an updated copy, and the caller must persist that copy before the next
 * call. A failed decrypt returns null and changes nothing. decrypt parses the header and tries the
 * existing session first. If that fails and the header carries prekey data, it falls back to a
 * fresh responder session.
 */
package im.hermes.client.crypto

import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Hermes Double Ratchet。
 *
 * ✅ X3DH 主動端與被動端會話建立
 * ✅ 訊息金鑰棘輪（對稱棘輪）與 DH 棘輪
 * ✅ 越序訊息：跳過訊息金鑰快取（單次上限 MAX_SKIP，總量上限 MAX_TOTAL_SKIPPED）
 */
object E2EESession {

    /**
     * Both ends must use identical info strings; each one separates the handshake secret,
     * root-chain steps and message-key expansion.
     */
    private const val X3DH_INFO = "HermesX3DHv1"
    private const val RATCHET_INFO = "HermesRatchetv1"
    private const val MSGKEY_INFO = "HermesMsgKeyv1"

    /**
     * MAX_SKIP caps how many keys one incoming message may force the receiver to derive in a
     * single chain; MAX_TOTAL_SKIPPED caps the whole cache, and the oldest entries are evicted
     * first.
     */
    private const val MAX_SKIP = 1000
    private const val MAX_TOTAL_SKIPPED = 2000

    /**
     * encodeDefaults writes fields such as pre and regId even when they hold their defaults, so
     * those bytes are part of the header bytes used as AAD.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    // ── Wire ──

    @Serializable
    data class WireHeader(
        @SerialName("dh") val dh: String,
        @SerialName("pn") val pn: Int,
        @SerialName("n") val n: Int,
        @SerialName("pre") val pre: PreKeyHeader? = null,
    )

    /**
     * Rides in every outgoing header while pendingPreKey is set. A negative opkId tells the
     * responder that no one-time prekey was used.
     */
    @Serializable
    data class PreKeyHeader(
        @SerialName("ikA") val ikA: String,
        @SerialName("ekA") val ekA: String,
        @SerialName("spkId") val spkId: Long,
        @SerialName("opkId") val opkId: Long,
        @SerialName("sig") val sig: String,
        /** 發起端的註冊 id。 */
        @SerialName("regId") val regId: Int = 0,
    )

    // ── Session State ──

    @Serializable
    data class RatchetState(
        val rk: String,
        @SerialName("dhsPub") val dhsPub: String,
        @SerialName("dhsPriv") val dhsPriv: String,
        @SerialName("dhrPub") val dhrPub: String? = null,
        val cks: String? = null,
        val ckr: String? = null,
        val ns: Int = 0,
        val nr: Int = 0,
        val pn: Int = 0,
        /** "<base64 dhrPub>:<n>" → base64 message key */
        val skipped: Map<String, String> = emptyMap(),
        @SerialName("pendingPreKey") val pendingPreKey: PreKeyHeader? = null,
    )

    /** 本機金鑰（發起端簽章與被動端建立會話時使用）。 */
    class LocalKeys(
        val identityPub: ByteArray,      // IKB Ed25519
        val identityPriv: ByteArray,     // IKB
        /** 本機註冊 id，發起時放入 PreKeyHeader.regId。 */
        val registrationId: Int,
        /** 簽章 prekey（SPK）Id → X25519 私鑰；未知 Id 回 null。 */
        val signedPreKeyPrivById: (Long) -> ByteArray?,
        /** 用後即棄 prekey（OPK）Id → X25519 私鑰；未知 Id 回 null。 */
        val oneTimePreKeyPrivById: (Long) -> ByteArray?,
    )

    /** 對端 prekey 資料束。 */
    class PeerBundle(
        val identityKey: ByteArray,      // IKA(Ed25519)
        val signedPreKeyId: Long,
        val signedPreKey: ByteArray,     // X25519 SPK
        val signedPreKeySig: ByteArray,  // Ed25519 簽章
        val oneTimeKeyId: Long,
        val oneTimeKey: ByteArray?,      // 可選 X25519 OPK
    )

    // ── X3DH (發起端) ──

    /** 驗證 PeerBundle 的 SPK 簽章後發起 X3DH；成功回傳初始會話狀態（含 pendingPreKey），簽章無效回 null。 */
    fun initiate(peer: PeerBundle, local: LocalKeys): RatchetState? {
        /**
         * A bad signature on the signed prekey aborts before any key material is generated.
         */
        if (!E2EECrypto.ed25519Verify(peer.identityKey, peer.signedPreKey, peer.signedPreKeySig)) return null
        val eph = E2EECrypto.generateX25519()
        /**
         * The DH outputs are concatenated in the order SPK then OPK. responderInit must
         * concatenate in the same order to reach the same sk.
         */
        var dhConcat = E2EECrypto.x25519Dh(eph.privateKey, peer.signedPreKey)
        if (peer.oneTimeKey != null) dhConcat = dhConcat + E2EECrypto.x25519Dh(eph.privateKey, peer.oneTimeKey)
        val sk = Hkdf.derive(dhConcat, salt = ByteArray(32), info = X3DH_INFO.encodeToByteArray(), length = 32)

        /**
         * Signing the transcript with the local identity key lets the responder check that ikA
         * vouches for this ephemeral key and these prekeys.
         */
        val transcript = handshakeTranscript(local.identityPub, eph.publicKey, peer.signedPreKey, peer.oneTimeKey, peer.identityKey)
        val sig = E2EECrypto.ed25519Sign(local.identityPriv, transcript)

        val preKey = PreKeyHeader(
            ikA = local.identityPub.encodeBase64(),
            ekA = eph.publicKey.encodeBase64(),
            spkId = peer.signedPreKeyId,
            opkId = peer.oneTimeKeyId,
            sig = sig.encodeBase64(),
            regId = local.registrationId,
        )

        /**
         * Performs the first sending ratchet step against the peer's SPK. The responder keeps the
         * SPK private key as dhsPriv, so its dhRatchet on firstDH.publicKey yields the same rk2
         * and chain key.
         */
        val firstDH = E2EECrypto.generateX25519()
        val dhOut1 = E2EECrypto.x25519Dh(firstDH.privateKey, peer.signedPreKey)
        val (rk2, cks) = kdfRk(sk, dhOut1)
        return RatchetState(
            rk = rk2.encodeBase64(),
            dhsPub = firstDH.publicKey.encodeBase64(),
            dhsPriv = firstDH.privateKey.encodeBase64(),
            dhrPub = peer.signedPreKey.encodeBase64(),
            cks = cks.encodeBase64(),
            pendingPreKey = preKey,
        )
    }

    // ── X3DH (被動端) ──

    /** 被動端：從 PreKeyHeader 的 IK_A/EK_A 還原並驗證對端身分，建立會話。 */
    private fun responderInit(pre: PreKeyHeader, local: LocalKeys): RatchetState? {
        // 未知 SPK Id → null
        val spkPriv = local.signedPreKeyPrivById(pre.spkId) ?: return null
        // An OPK is only looked up when opkId >= 0, so a bundle without an OPK must carry a
        // negative oneTimeKeyId.
        val opkPriv = if (pre.opkId >= 0) local.oneTimePreKeyPrivById(pre.opkId) else null
        // opk id 存在但私鑰已不在 → 無法還原，不以缺 OPK 的 DH 繼續
        if (pre.opkId >= 0 && opkPriv == null) return null
        val ikA = pre.ikA.decodeBase64Bytes()
        val ekA = pre.ekA.decodeBase64Bytes()
        // Derives the SPK public key from the local private key rather than taking it from the
        // header, so the transcript uses the responder's real key.
        val spkPub = deriveX25519Pub(spkPriv) // SPK 公鑰自私鑰推導
        val transcript = handshakeTranscript(ikA, ekA, spkPub, opkPriv?.let { deriveX25519Pub(it) }, local.identityPub)
        // Fails the handshake unless ikA signed exactly the transcript the responder rebuilds.
        if (!E2EECrypto.ed25519Verify(ikA, transcript, pre.sig.decodeBase64Bytes())) return null

        val dh1 = E2EECrypto.x25519Dh(spkPriv, ekA)
        var dhConcat = dh1
        if (opkPriv != null) dhConcat += E2EECrypto.x25519Dh(opkPriv, ekA)
        val sk = Hkdf.derive(dhConcat, salt = ByteArray(32), info = X3DH_INFO.encodeToByteArray(), length = 32)

        // Has no dhrPub and no sending chain, so encrypt fails until the first incoming message
        // triggers dhRatchet.
        return RatchetState(
            rk = sk.encodeBase64(),
            dhsPub = spkPub.encodeBase64(),
            dhsPriv = spkPriv.encodeBase64(),
        )
    }

    // ── Encrypt ──

    class EncryptResult(val ciphertext: String, val ratchetHeader: String, val state: RatchetState)

    /** 加密明文（回傳 ratchetHeader(base64 JSON) + ciphertext(base64) + 更新狀態）。 */
    fun encrypt(state: RatchetState, plaintext: ByteArray): EncryptResult {
        /**
         * Throws IllegalStateException, for example for a responder state that has not yet
         * decrypted anything.
         */
        val cks = state.cks?.decodeBase64Bytes() ?: error("session 尚未就緒(無傳送鏈)")
        val (newCkS, mk) = kdfCk(cks)
        val header = WireHeader(
            dh = state.dhsPub,
            pn = state.pn,
            n = state.ns,
            pre = state.pendingPreKey,
        )
        // 序列化後的 header 位元組同時作為 AES-GCM 的 AAD
        val headerBytes = json.encodeToString(WireHeader.serializer(), header).encodeToByteArray()
        /**
         * Derives the AES key and IV from mk. Each mk is used once because the chain advances on
         * every call.
         */
        val (enc, iv) = messageKeyMaterial(mk)
        val ct = E2EECrypto.aesGcmEncrypt(enc, iv, plaintext, aad = headerBytes)
        /**
         * Keeps pendingPreKey, so every message repeats the prekey data until a reply arrives and
         * dhRatchet clears it.
         */
        val newState = state.copy(cks = newCkS.encodeBase64(), ns = state.ns + 1)
        return EncryptResult(ct.encodeBase64(), headerBytes.encodeBase64(), newState)
    }

    // ── Decrypt ──

    class DecryptResult(val plaintext: ByteArray, val state: RatchetState)

    /**
     * 解密；header 帶 pre 時可建立被動端會話。無法解密回 null。
     *
     * 既有會話解不開且 header 帶 pre 時，改以全新被動端會話試解；若本地仍有待確認的 pendingPreKey
     * 且 [localSessionWins] 判定本地會話勝出，回傳明文但保留原狀態。
     */
    fun decrypt(
        state: RatchetState?,
        ratchetHeaderB64: String,
        ciphertextB64: String,
        local: LocalKeys,
    ): DecryptResult? {
        val headerBytes = ratchetHeaderB64.decodeBase64Bytes()
        /**
         * A header that does not parse as JSON fails the whole call with null.
         */
        val header = runCatching {
            json.decodeFromString(WireHeader.serializer(), headerBytes.decodeToString())
        }.getOrElse { return null }

        decryptWith(state, header, headerBytes, ciphertextB64, local)?.let { return it }

        val pre = header.pre
        if (state != null && pre != null) {
            // A chain the existing session already knows is not a new session; its failure stands.
            if (state.dhrPub == header.dh || state.skipped.keys.any { it.startsWith("${header.dh}:") }) return null
            // Tries a brand-new responder session built from header.pre. The existing state is
            // left untouched here.
            val fresh = decryptWith(null, header, headerBytes, ciphertextB64, local) ?: return null
            val peerIdentity = pre.ikA.decodeBase64Bytes()
            // Both sides initiated at once: each still has an unconfirmed pendingPreKey. If
            // localSessionWins returns true, the plaintext is kept but the local session survives;
            // otherwise the fresh session replaces it.
            if (state.pendingPreKey != null &&
                localSessionWins(local.identityPub, peerIdentity, state.dhsPub, header.dh)
            ) {
                return DecryptResult(fresh.plaintext, state)
            }
            return fresh
        }
        return null
    }

    /** 以指定會話解密；state 為 null 時由 header.pre 建立被動端會話。失敗回 null。 */
    private fun decryptWith(
        state: RatchetState?,
        header: WireHeader,
        headerBytes: ByteArray,
        ciphertext: String,
        local: LocalKeys,
    ): DecryptResult? {
        // With no state, only a header that carries pre can start a session.
        var s = state ?: run {
            val pre = header.pre ?: return null
            responderInit(pre, local) ?: return null
        }
        val ct = ciphertext.decodeBase64Bytes()
        val theirPub = header.dh.decodeBase64Bytes()

        // 跳過訊息金鑰快取
        val skKey = skippedMapKey(theirPub, header.n)
        // A cache hit is final. If decryption fails the call returns null, and the cached key is
        // removed only on success.
        s.skipped[skKey]?.let { mkB64 ->
            val pt = tryDecrypt(mkB64.decodeBase64Bytes(), header, headerBytes, ct) ?: return null
            val newSkipped = s.skipped.toMutableMap().apply { remove(skKey) }
            return DecryptResult(pt, s.copy(skipped = newSkipped))
        }

        // 對端 DH 公鑰改變 → 先快取舊接收鏈至 pn，再做 DH 棘輪
        if (s.dhrPub != header.dh) {
            if (s.dhrPub != null && s.ckr != null) {
                // Gap larger than MAX_SKIP fails the whole decrypt.
                s = skipMessageKeys(s, s.dhrPub.decodeBase64Bytes(), header.pn) ?: return null
            }
            s = dhRatchet(s, theirPub)
        }

        // 跳至此訊息之 message key
        s = skipMessageKeys(s, theirPub, header.n) ?: return null
        val ckr = s.ckr?.decodeBase64Bytes() ?: return null
        val (newCkR, mk) = kdfCk(ckr)
        val pt = tryDecrypt(mk, header, headerBytes, ct) ?: return null
        // Sets nr to n+1, the next expected index in this chain.
        return DecryptResult(pt, s.copy(ckr = newCkR.encodeBase64(), nr = header.n + 1))
    }

    // ── Ratchet 內部 ──

    private fun dhRatchet(state: RatchetState, theirNewPub: ByteArray): RatchetState {
        var s = state
        val rk = s.rk.decodeBase64Bytes()
        val priv = s.dhsPriv.decodeBase64Bytes()
        // Two root steps run in turn: the current private key with the peer's new key gives the
        // receiving chain, then a fresh key pair gives the sending chain. pn records how many
        // messages were sent on the chain being retired.
        val (rk1, ckr) = kdfRk(rk, E2EECrypto.x25519Dh(priv, theirNewPub))
        val newKp = E2EECrypto.generateX25519()
        val (rk2, cks) = kdfRk(rk1, E2EECrypto.x25519Dh(newKp.privateKey, theirNewPub))
        s = s.copy(rk = rk2.encodeBase64(), dhrPub = theirNewPub.encodeBase64(),
            dhsPub = newKp.publicKey.encodeBase64(), dhsPriv = newKp.privateKey.encodeBase64(),
            ckr = ckr.encodeBase64(), cks = cks.encodeBase64(), ns = 0, nr = 0,
            pn = s.ns, pendingPreKey = null)
        return s
    }

    /**
     * With no receiving chain, any request to move forward fails. until <= nr is a no-op.
     */
    private fun skipMessageKeys(state: RatchetState, theirPub: ByteArray, until: Int): RatchetState? {
        var s = state
        val ckrB64 = s.ckr ?: return if (until > s.nr) null else s
        if (until <= s.nr) return s
        // Example: nr=0 and until=1001 gives a gap of 1001, which exceeds MAX_SKIP, so the call
        // returns null. until=1000 is allowed.
        if (until - s.nr > MAX_SKIP) return null
        var ck = ckrB64.decodeBase64Bytes()
        val skipped = s.skipped.toMutableMap()
        while (s.nr < until) {
            val (newCk, mk) = kdfCk(ck)
            ck = newCk
            skipped[skippedMapKey(theirPub, s.nr)] = mk.encodeBase64()
            s = s.copy(nr = s.nr + 1)
        }
        // FIFO 上限控制（插入序）
        while (skipped.size > MAX_TOTAL_SKIPPED) {
            val first = skipped.keys.iterator().next()
            skipped.remove(first)
        }
        return s.copy(ckr = ck.encodeBase64(), skipped = skipped)
    }

    /**
     * Any exception, including an authentication failure, becomes null.
     */
    private fun tryDecrypt(mk: ByteArray, header: WireHeader, headerBytes: ByteArray, ct: ByteArray): ByteArray? =
        runCatching {
            val (enc, iv) = messageKeyMaterial(mk)
            E2EECrypto.aesGcmDecrypt(enc, iv, ct, aad = headerBytes)
        }.getOrNull()

    // ── KDF ──

    private fun kdfRk(rk: ByteArray, dhOut: ByteArray): Pair<ByteArray, ByteArray> {
        // Uses dhOut as the key material and rk as the salt. Bytes 0–31 become the new root key
        // and bytes 32–63 the chain key.
        val out = Hkdf.derive(dhOut, rk, RATCHET_INFO.encodeToByteArray(), 64)
        return out.copyOfRange(0, 32) to out.copyOfRange(32, 64)
    }

    private fun kdfCk(ck: ByteArray): Pair<ByteArray, ByteArray> {
        // Both outputs come from the same ck with different one-byte inputs, so the message key
        // never reveals the next chain key.
        val newCk = E2EECrypto.hmacSha256(ck, byteArrayOf(0x02))
        val mk = E2EECrypto.hmacSha256(ck, byteArrayOf(0x01))
        return newCk to mk
    }

    /** message key → (32 位元組 AES 金鑰, 12 位元組 IV)。 */
    private fun messageKeyMaterial(mk: ByteArray): Pair<ByteArray, ByteArray> {
        // Produces 44 bytes: a 32-byte AES key followed by a 12-byte IV.
        val out = Hkdf.derive(mk, salt = ByteArray(32), info = MSGKEY_INFO.encodeToByteArray(), length = 44)
        return out.copyOfRange(0, 32) to out.copyOfRange(32, 44)
    }

    // ── 小型工具 ──

    private fun deriveX25519Pub(priv: ByteArray): ByteArray = deriveX25519PublicKey(priv)

    fun deriveX25519PublicKey(priv: ByteArray): ByteArray {
        // 以基點 u=9 做 X25519 求公鑰
        val basepoint = ByteArray(32).also { it[0] = 9 }
        return E2EECrypto.x25519Dh(priv, basepoint)
    }

    private fun handshakeTranscript(ikA: ByteArray, ekA: ByteArray, spkB: ByteArray, opkB: ByteArray?, ikB: ByteArray): ByteArray {
        // Both ends must concatenate in this exact order. The OPK is included only when one was
        // used.
        var t = X3DH_INFO.encodeToByteArray()
        t += ikA
        t += ekA
        t += spkB
        if (opkB != null) t += opkB
        t += ikB
        return t
    }

    /**
     * Produces "<base64 key>:<index>", the same format as the RatchetState.skipped keys.
     */
    private fun skippedMapKey(theirPub: ByteArray, n: Int): String = "${theirPub.encodeBase64()}:$n"

    /** 雙方同時發起時的決斷：身分 base64 較大者本地會話勝出；身分相同時比較棘輪公鑰。 */
    private fun localSessionWins(
        myIdentity: ByteArray, peerIdentity: ByteArray,
        myRatchetPub: String, peerRatchetPub: String,
    ): Boolean {
        val myId = myIdentity.encodeBase64()
        val peerId = peerIdentity.encodeBase64()
        // Both sides compare the same pair of base64 strings in opposite roles, so exactly one
        // side wins unless the strings are equal.
        return if (myId != peerId) myId > peerId
        else myRatchetPub > peerRatchetPub
    }

    // ── 安全號碼（可選）──

    fun safetyNumber(myIdentity: ByteArray, peerIdentity: ByteArray): String {
        val myB64 = myIdentity.encodeBase64()
        val peerB64 = peerIdentity.encodeBase64()
        // Sorting the two identities makes both parties compute the same number.
        val blob = if (myB64 <= peerB64) myB64 + peerB64 else peerB64 + myB64
        val digest = E2EECrypto.hmacSha256(ByteArray(32), blob.encodeToByteArray())
        val sb = StringBuilder()
        for (b in digest) {
            // Each digest byte gives one digit; for example 0xFF gives 255 % 10 = 5. The loop
            // stops at 30 digits, which become six groups of five.
            sb.append((b.toInt() and 0xFF) % 10)
            if (sb.length >= 30) break
        }
        return sb.chunked(5).joinToString(" ") { it }
    }

    // ── Persistence ──

    fun serialize(state: RatchetState): String {
        // The output includes private keys and cached message keys.
        return json.encodeToString(RatchetState.serializer(), state)
    }

    fun deserialize(raw: String): RatchetState =
        json.decodeFromString(RatchetState.serializer(), raw)

    /**
     * Takes raw JSON, not the base64 form that decrypt expects.
     */
    fun deserializeHeader(rawJson: String): WireHeader =
        json.decodeFromString(WireHeader.serializer(), rawJson)
}
