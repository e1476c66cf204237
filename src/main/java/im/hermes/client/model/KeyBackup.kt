/*
 * Holds an encrypted key backup with its nonce, salt and KDF settings, mapped to JSON with
 * snake_case keys.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts JSON that omits any field.
 */
@Serializable
data class KeyBackup(
    @SerialName("user_id") val userId: String = "0",
    val version: Long = 0,
    val ciphertext: String = "",
    val nonce: String = "",
    val salt: String = "",
    val kdf: String = "",
    @SerialName("kdf_iter") val kdfIter: Int = 0
)
