package im.hermes.client.crypto

import kotlinx.serialization.Serializable

/** One prekey private key in an [E2EEBackupBundle]: its key id and the base64 private key. */
@Serializable
data class E2EEBackupKey(val keyId: Long, val priv: String)
