package im.hermes.client.crypto

/** A raw 32-byte key pair (X25519). */
class E2EEKeyPair(val publicKey: ByteArray, val privateKey: ByteArray)
