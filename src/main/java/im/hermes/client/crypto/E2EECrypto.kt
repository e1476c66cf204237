package im.hermes.client.crypto

import java.security.KeyFactory
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Platform crypto primitives. Keys are raw 32-byte X25519 / Ed25519 values (Ed25519 private = seed);
 * the JDK key factories take them behind a fixed X.509 / PKCS#8 DER prefix.
 */
object E2EECrypto {
    private val random = SecureRandom()
    private fun der(hex: String) = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    private val X25519_PUB = der("302a300506032b656e032100")
    private val X25519_PRIV = der("302e020100300506032b656e04220420")
    private val ED25519_PUB = der("302a300506032b6570032100")
    private val ED25519_PRIV = der("302e020100300506032b657004220420")

    private fun pub(alg: String, prefix: ByteArray, raw: ByteArray) =
        KeyFactory.getInstance(alg).generatePublic(X509EncodedKeySpec(prefix + raw))
    private fun priv(alg: String, prefix: ByteArray, raw: ByteArray) =
        KeyFactory.getInstance(alg).generatePrivate(PKCS8EncodedKeySpec(prefix + raw))

    fun randomBytes(n: Int): ByteArray = ByteArray(n).also { random.nextBytes(it) }

    // The public key is DH with the base point u = 9.
    fun generateX25519(): E2EEKeyPair =
        randomBytes(32).let { E2EEKeyPair(x25519Dh(it, ByteArray(32).also { b -> b[0] = 9 }), it) }

    /** A device identity key pair: the raw public key and the 32-byte seed. */
    fun generateEd25519(): E2EEKeyPair = java.security.KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        .let { E2EEKeyPair(it.public.encoded.takeLast(32).toByteArray(), it.private.encoded.takeLast(32).toByteArray()) }

    fun x25519Dh(privateKey: ByteArray, publicKey: ByteArray): ByteArray =
        KeyAgreement.getInstance("X25519").run {
            init(priv("X25519", X25519_PRIV, privateKey))
            doPhase(pub("X25519", X25519_PUB, publicKey), true)
            generateSecret()
        }

    // HMAC pads the key with zeros, so an empty key (which SecretKeySpec refuses) equals one zero byte.
    fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(key.takeIf { it.isNotEmpty() } ?: ByteArray(1), "HmacSHA256"))
        doFinal(data)
    }

    private fun gcm(mode: Int, key: ByteArray, nonce: ByteArray, input: ByteArray, aad: ByteArray): ByteArray =
        Cipher.getInstance("AES/GCM/NoPadding").run {
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
            updateAAD(aad)
            doFinal(input)
        }

    /** Returns ciphertext || 16-byte tag. */
    fun aesGcmEncrypt(key: ByteArray, nonce: ByteArray, plaintext: ByteArray, aad: ByteArray): ByteArray =
        gcm(Cipher.ENCRYPT_MODE, key, nonce, plaintext, aad)

    /** Throws on a wrong key, nonce, AAD or a tampered ciphertext. */
    fun aesGcmDecrypt(key: ByteArray, nonce: ByteArray, ciphertext: ByteArray, aad: ByteArray): ByteArray =
        gcm(Cipher.DECRYPT_MODE, key, nonce, ciphertext, aad)

    fun ed25519Sign(privateKey: ByteArray, message: ByteArray): ByteArray = Signature.getInstance("Ed25519").run {
        initSign(priv("Ed25519", ED25519_PRIV, privateKey))
        update(message)
        sign()
    }

    /** False for a bad signature and for a malformed key or signature. */
    fun ed25519Verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean = runCatching {
        Signature.getInstance("Ed25519").run {
            initVerify(pub("Ed25519", ED25519_PUB, publicKey))
            update(message)
            verify(signature)
        }
    }.getOrDefault(false)
}
