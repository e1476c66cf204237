// Stand-in for the app's backend: config, login (phone/e-mail code, test, Firebase ID token), tokens, TOTP and passkeys.
package stubserver

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import im.hermes.client.model.*
import io.ktor.server.routing.*
import kotlinx.serialization.json.*
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.*
import java.security.interfaces.ECPublicKey
import java.security.spec.*
import java.util.Base64
import javax.imageio.ImageIO

private const val B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
internal fun b32(b: ByteArray): String {
    val sb = StringBuilder(); var buf = 0; var bits = 0
    for (x in b) {
        buf = ((buf shl 8) or (x.toInt() and 255)) and 0xFFFF; bits += 8
        while (bits >= 5) { sb.append(B32[(buf shr (bits - 5)) and 31]); bits -= 5 }
    }
    if (bits > 0) sb.append(B32[(buf shl (5 - bits)) and 31])
    return sb.toString()
}
internal fun unb32(s: String): ByteArray {
    val out = ByteArrayOutputStream(); var buf = 0; var bits = 0
    for (ch in s.uppercase()) {
        val v = B32.indexOf(ch); if (v < 0) continue
        buf = ((buf shl 5) or v) and 0xFFFF; bits += 5
        if (bits >= 8) { out.write((buf shr (bits - 8)) and 255); bits -= 8 }
    }
    return out.toByteArray()
}
/** RFC 6238: HMAC-SHA1 over the 30 s step, 6 digits. */
internal fun totpAt(secret: String, step: Long): String {
    val h = hmac("HmacSHA1", unb32(secret), ByteBuffer.allocate(8).putLong(step).array())
    val o = h[19].toInt() and 15
    return "%06d".format((ByteBuffer.wrap(h, o, 4).int and 0x7fffffff) % 1_000_000)
}
internal fun totpOk(secret: String, code: String) = secret.isNotEmpty() && (-1..1).any { totpAt(secret, now() / 30 + it) == code.trim() }

private fun b64u(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
private fun unb64u(s: String) = Base64.getUrlDecoder().decode(s.trim().replace('+', '-').replace('/', '_').trimEnd('='))
private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b)

/** Just enough CBOR (RFC 8949) to read a WebAuthn attestation object and COSE key. */
private class Cbor(val b: ByteArray, var i: Int = 0) {
    fun read(): Any? {
        val ib = b[i++].toInt() and 255
        val ai = ib and 31
        val n = when { ai < 24 -> ai.toLong(); ai in 24..27 -> u(1 shl (ai - 24)); else -> error("cbor") }
        return when (ib shr 5) {
            0 -> n
            1 -> -1 - n
            2 -> b.copyOfRange(i, i + n.toInt()).also { i += n.toInt() }
            3 -> String(b, i, n.toInt()).also { i += n.toInt() }
            4 -> List(n.toInt()) { read() }
            5 -> (0 until n).associate { read() to read() }
            6 -> read()
            else -> when (ai) { 20 -> false; 21 -> true; else -> null }
        }
    }
    fun u(k: Int): Long { var v = 0L; repeat(k) { v = (v shl 8) or (b[i++].toLong() and 255) }; return v }
}

/** The public key of a COSE_Key map: EC2 P-256 or RSA. */
private fun coseKey(m: Map<*, *>): PublicKey = when (m[1L]) {
    2L -> {
        val spec = AlgorithmParameters.getInstance("EC").apply { init(ECGenParameterSpec("secp256r1")) }
            .getParameterSpec(ECParameterSpec::class.java)
        KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(
            ECPoint(BigInteger(1, m[-2L] as ByteArray), BigInteger(1, m[-3L] as ByteArray)), spec))
    }
    3L -> KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(BigInteger(1, m[-1L] as ByteArray), BigInteger(1, m[-2L] as ByteArray)))
    else -> fail(400, "unsupported key type")
}

/** Checks clientDataJSON's type and challenge and authenticator data's RP id hash; returns the authenticator data. */
private fun StubServer.checkClient(cred: JsonObject, type: String, challenge: String, authData: ByteArray): ByteArray {
    val resp = cred["response"]?.jsonObject ?: fail(400, "credential.response missing")
    val client = J.parseToJsonElement(String(unb64u(resp["clientDataJSON"]!!.jsonPrimitive.content))).jsonObject
    if (client["type"]?.jsonPrimitive?.content != type || client["challenge"]?.jsonPrimitive?.content?.trimEnd('=') != challenge)
        fail(401, "passkey challenge mismatch")
    if (!authData.copyOfRange(0, 32).contentEquals(sha256(rpId.toByteArray()))) fail(401, "passkey rp id mismatch")
    return sha256(unb64u(resp["clientDataJSON"]!!.jsonPrimitive.content))
}

private fun StubServer.takeWebAuthn(id: String, uid: Long?): WebAuthnRec =
    webauthn.remove(id)?.takeIf { it.exp >= now() && (uid == null || it.userId == uid) } ?: fail(401, "passkey session expired")

private fun StubServer.challenge(token: String, factor: String): ChallengeRec {
    val ch = challenges[token]?.takeIf { it.exp >= now() } ?: fail(401, "challenge expired")
    if (factor !in ch.factors) fail(400, "$factor is not a factor of this login")
    if (++ch.tries > 5) { challenges.remove(token); fail(429, "too many attempts") }
    return ch
}

/** Tokens for a finished login, reusing the device of the same user and non-empty hardware key. */
internal fun StubServer.issue(d: LoginDraft): AuthResponse {
    val dev = devices.values.firstOrNull { it.userId == d.userId && d.hardwareKey.isNotEmpty() && it.hardwareKey == d.hardwareKey }
        ?.apply { name = d.deviceName; platform = d.platform; method = d.method; appVersion = d.appVersion; region = d.region; revoked = false; lastActive = now() }
        ?: DeviceRec(nid(), d.userId, d.deviceName, d.platform, d.hardwareKey, d.appVersion, d.region, d.method).also { devices[it.id] = it }
    return tokensFor(dev, d.isNew)
}

internal fun StubServer.tokensFor(dev: DeviceRec, isNew: Boolean = false): AuthResponse {
    val access = rnd(); val refresh = rnd()
    tokens[access] = TokenRec(dev.userId, dev.id, now() + accessTtl, false)
    tokens[refresh] = TokenRec(dev.userId, dev.id, now() + 30 * 86400, true)
    users[dev.userId]!!.lastSeen = now()
    return AuthResponse(access, refresh, dev.userId, dev.id, profile(dev.userId, dev.userId), isNew)
}

/** A first factor passed: finds or creates the user, then asks for a second factor or issues tokens. */
private fun StubServer.login(c: Ctx, method: String, deviceName: String, platform: String, hardwareKey: String,
                             mayRegister: Boolean, match: (UserRec) -> Boolean, fill: UserRec.() -> Unit): JsonElement {
    var u = users.values.firstOrNull { !it.deleted && match(it) }
    val isNew = u == null
    if (u == null) {
        if (!config.registrationOpen || !mayRegister) fail(403, "registration is closed")
        u = UserRec(nid()).apply(fill).also { users[it.id] = it }
    }
    val draft = LoginDraft(u.id, isNew, deviceName, platform, hardwareKey, method,
        c.call.request.headers["X-App-Version"] ?: "", c.call.request.headers["X-Device-Region"] ?: "")
    val factors = buildList { if (u.passkeys.isNotEmpty()) add("passkey"); if (u.totpSecret.isNotEmpty()) add("totp") }
    if (factors.isEmpty()) return issue(draft).js()
    val t = rnd()
    challenges[t] = ChallengeRec(draft, factors, now() + 300)
    return AuthResponse(challengeToken = t, requiredFactors = factors).js()
}

private fun StubServer.sendCode(kind: String, target: String): JsonElement? {
    val valid = if (kind == "phone") Regex("\\+?[0-9]{5,20}").matches(target) else Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(target)
    if (!valid) fail(400, "invalid $kind")
    if (kind == "email" && !config.emailEnabled) fail(403, "e-mail sign-in is disabled")
    val key = "$kind:$target"
    if ((codes[key]?.sentAt ?: 0) > now() - 60) fail(429, "code requested too often, wait a minute")
    val code = digits(6)
    codes[key] = CodeRec(code, now() + 600, now())
    // The code is only printed to the console here, and no SMS or e-mail goes out as it would from
    // a real backend.
    println("[stub-server] login code for $target: $code")
    return null
}

private fun StubServer.checkCode(kind: String, target: String, code: String) {
    val key = "$kind:$target"
    val rec = codes[key] ?: fail(401, "no code was requested")
    if (rec.exp < now() || rec.tries >= 5) { codes.remove(key); fail(401, "code expired") }
    if (rec.code != code.trim()) { rec.tries++; fail(401, "invalid code") }
    codes.remove(key)
}

internal fun StubServer.authApi(r: Route) = with(r) {
    GET("/config/public", false) { config.js() }
    GET("/config/client") { clientConfig.js() }
    POST("/auth/send-code", false) { sendCode("phone", body<SendCodeRequest>().phone.trim()) }
    POST("/auth/email/send-code", false) { sendCode("email", body<SendEmailCodeRequest>().email.trim().lowercase()) }
    POST("/auth/verify", false) {
        val b = body<VerifyRequest>(); val phone = b.phone.trim()
        checkCode("phone", phone, b.code)
        login(this, "phone", b.deviceName, b.platform, b.hardwareKey, config.phoneRegistrationEnabled, { it.phone == phone }) { this.phone = phone }
    }
    POST("/auth/email/verify", false) {
        val b = body<VerifyEmailRequest>(); val email = b.email.trim().lowercase()
        checkCode("email", email, b.code)
        login(this, "email", b.deviceName, b.platform, b.hardwareKey, config.emailRegistrationEnabled, { it.email == email }) { this.email = email }
    }
    POST("/auth/test-login", false) {
        val b = body<TestLoginRequest>(); val email = b.email.trim().lowercase()
        if (email.isEmpty()) fail(400, "email required")
        login(this, "test", b.deviceName, b.platform, b.hardwareKey, true, { it.email == email }) { this.email = email }
    }
    // The ID token is not verified against Google: its payload (a JWT's middle part, or the whole token,
    // base64url JSON) must carry "sub" (or "uid") and may carry "email" and "name".
    POST("/auth/firebase", false) {
        if (!config.googleOAuthEnabled && !config.appleOAuthEnabled) fail(501, "oauth disabled")
        val b = body<FirebaseCallbackRequest>()
        val claims = runCatching {
            val parts = b.idToken.split('.')
            J.parseToJsonElement(String(unb64u(if (parts.size >= 2) parts[1] else parts[0]))).jsonObject
        }.getOrNull() ?: fail(401, "invalid id token")
        fun claim(k: String) = (claims[k] as? JsonPrimitive)?.contentOrNull ?: ""
        val sub = claim("sub").ifEmpty { claim("uid") }; val email = claim("email").lowercase()
        if (sub.isEmpty() && email.isEmpty()) fail(401, "id token carries no sub or email")
        login(this, "oauth", b.deviceName, b.platform, b.hardwareKey, true,
            { (sub.isNotEmpty() && it.sub == sub) || (email.isNotEmpty() && it.email == email) }) {
            this.sub = sub; this.email = email; displayName = claim("name")
        }
    }
    POST("/auth/refresh", false) {
        val rt = body<RefreshRequest>().refreshToken
        val t = tokens[rt]?.takeIf { it.refresh && it.exp >= now() && devices[it.deviceId]?.revoked == false }
            ?: fail(401, "invalid refresh token")
        tokens.remove(rt)
        tokensFor(devices[t.deviceId]!!).js()
    }
    POST("/auth/logout") { revoke(devices[did]!!, "logout"); null }
    POST("/auth/logout-all") { devices.values.filter { it.userId == uid && !it.revoked }.forEach { revoke(it, "logout_all") }; null }

    GET("/auth/2fa/totp/status") { users[uid]!!.let { TOTPStatus(it.totpSecret.isNotEmpty(), it.totpPending.isNotEmpty()).js() } }
    POST("/auth/2fa/totp/setup") {
        val u = users[uid]!!
        if (u.totpSecret.isNotEmpty()) fail(409, "TOTP is already enabled")
        u.totpPending = b32(ByteArray(20).also { SecureRandom().nextBytes(it) })
        val acct = URLEncoder.encode(u.account, "UTF-8")
        val url = "otpauth://totp/Security:$acct?secret=${u.totpPending}&issuer=Security&digits=6&period=30"
        val qr = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 256, 256)
        val img = BufferedImage(qr.width, qr.height, BufferedImage.TYPE_BYTE_BINARY)
        for (x in 0 until qr.width) for (y in 0 until qr.height) img.setRGB(x, y, if (qr[x, y]) 0 else 0xFFFFFF)
        val png = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        TOTPSetupResult(u.totpPending, url, Base64.getEncoder().encodeToString(png), "Security", u.account).js()
    }
    POST("/auth/2fa/totp/confirm") {
        val u = users[uid]!!
        if (!totpOk(u.totpPending, body<TOTPCodeRequest>().code)) fail(400, "invalid code")
        u.totpSecret = u.totpPending; u.totpPending = ""; null
    }
    POST("/auth/2fa/totp/disable") {
        val u = users[uid]!!
        if (!totpOk(u.totpSecret, body<TOTPCodeRequest>().code)) fail(400, "invalid code")
        u.totpSecret = ""; null
    }
    POST("/auth/2fa/totp/verify", false) {
        val b = body<TOTPVerifyLoginRequest>()
        val ch = challenge(b.challengeToken, "totp")
        if (!totpOk(users[ch.draft.userId]!!.totpSecret, b.code)) fail(401, "invalid code")
        challenges.remove(b.challengeToken)
        issue(ch.draft).js()
    }

    // Passkeys (WebAuthn, attestation "none"): the origin is not checked, as Android reports an apk-key-hash origin.
    POST("/auth/2fa/passkey/register/begin") {
        val u = users[uid]!!; val sid = rnd(); val ch = b64u(rnd(32).toByteArray())
        webauthn[sid] = WebAuthnRec(uid, ch, now() + 300)
        obj("session_id" to sid, "publicKey" to obj(
            "rp" to obj("id" to rpId, "name" to "Security"),
            "user" to obj("id" to b64u(uid.toString().toByteArray()), "name" to u.account, "displayName" to u.displayName.ifEmpty { u.account }),
            "challenge" to ch, "timeout" to 60000, "attestation" to "none",
            "pubKeyCredParams" to listOf(obj("type" to "public-key", "alg" to -7), obj("type" to "public-key", "alg" to -257)),
            "excludeCredentials" to u.passkeys.map { obj("type" to "public-key", "id" to it.credId) },
            "authenticatorSelection" to obj("residentKey" to "preferred", "userVerification" to "preferred")))
    }
    POST("/auth/2fa/passkey/register/finish") {
        val b = o
        val s = takeWebAuthn(b["session_id"]?.jsonPrimitive?.content ?: "", uid)
        val cred = b["credential"]?.jsonObject ?: fail(400, "credential missing")
        val att = Cbor(unb64u(cred["response"]?.jsonObject?.get("attestationObject")?.jsonPrimitive?.content ?: fail(400, "attestationObject missing"))).read() as Map<*, *>
        val ad = att["authData"] as ByteArray
        checkClient(cred, "webauthn.create", s.challenge, ad)
        if (ad[32].toInt() and 0x40 == 0) fail(400, "no attested credential")
        val len = ((ad[53].toInt() and 255) shl 8) or (ad[54].toInt() and 255)
        val credId = b64u(ad.copyOfRange(55, 55 + len))
        val key = coseKey(Cbor(ad, 55 + len).read() as Map<*, *>)
        val u = users[uid]!!
        if (u.passkeys.any { it.credId == credId }) fail(409, "passkey already registered")
        val pk = PasskeyRec(nid(), b["name"]?.jsonPrimitive?.contentOrNull ?: "Passkey", credId, key, ByteBuffer.wrap(ad, 33, 4).int.toLong(), now())
        u.passkeys += pk
        obj("id" to pk.id, "name" to pk.name)
    }
    POST("/auth/2fa/passkey/login/begin", false) {
        val ch = challenge(o["challenge_token"]?.jsonPrimitive?.content ?: "", "passkey")
        val sid = rnd(); val chal = b64u(rnd(32).toByteArray())
        webauthn[sid] = WebAuthnRec(ch.draft.userId, chal, now() + 300)
        obj("session_id" to sid, "publicKey" to obj("challenge" to chal, "rpId" to rpId, "timeout" to 60000, "userVerification" to "preferred",
            "allowCredentials" to users[ch.draft.userId]!!.passkeys.map { obj("type" to "public-key", "id" to it.credId) }))
    }
    POST("/auth/2fa/passkey/login/finish", false) {
        val b = o; val token = b["challenge_token"]?.jsonPrimitive?.content ?: ""
        val ch = challenge(token, "passkey")
        val s = takeWebAuthn(b["session_id"]?.jsonPrimitive?.content ?: "", ch.draft.userId)
        val cred = b["credential"]?.jsonObject ?: fail(400, "credential missing")
        val pk = users[s.userId]!!.passkeys.firstOrNull { it.credId == cred["id"]?.jsonPrimitive?.content?.trimEnd('=') } ?: fail(401, "unknown passkey")
        val resp = cred["response"]!!.jsonObject
        val ad = unb64u(resp["authenticatorData"]!!.jsonPrimitive.content)
        val clientHash = checkClient(cred, "webauthn.get", s.challenge, ad)
        val ok = runCatching {
            Signature.getInstance(if (pk.key is ECPublicKey) "SHA256withECDSA" else "SHA256withRSA").run {
                initVerify(pk.key); update(ad + clientHash); verify(unb64u(resp["signature"]!!.jsonPrimitive.content))
            }
        }.getOrDefault(false)
        if (!ok) fail(401, "passkey signature invalid")
        pk.signCount = ByteBuffer.wrap(ad, 33, 4).int.toLong(); pk.lastUsed = now()
        challenges.remove(token)
        issue(ch.draft).js()
    }
    GET("/auth/2fa/passkey") {
        obj("passkeys" to users[uid]!!.passkeys.map {
            obj("id" to it.id, "name" to it.name, "created_at" to iso(it.createdAt), "last_used_at" to if (it.lastUsed > 0) iso(it.lastUsed) else "")
        })
    }
    DELETE("/auth/2fa/passkey/{id}") { if (!users[uid]!!.passkeys.removeIf { it.id == id() }) fail(404, "passkey not found"); null }
}
