/*
 * Holds one user's encrypted message backup: ciphertext with its nonce, two wrap values (rc and
 * pin) each with its own nonce and salt, plus the KDF name and iteration count.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding accepts JSON that omits any field, and
 * SerialName maps the snake_case keys.
 */
@Serializable
data class MessageBackup(
    @SerialName("user_id") val userId: String = "0",
    val version: Long = 0L,
    @SerialName("has_user_key") val hasUserKey: Boolean = false,
    val ciphertext: String = "",
    val nonce: String = "",
    @SerialName("rc_wrap") val rcWrap: String = "",
    @SerialName("rc_nonce") val rcNonce: String = "",
    @SerialName("rc_salt") val rcSalt: String = "",
    @SerialName("pin_wrap") val pinWrap: String = "",
    @SerialName("pin_nonce") val pinNonce: String = "",
    @SerialName("pin_salt") val pinSalt: String = "",
    val kdf: String = "",
    @SerialName("kdf_iter") val kdfIter: Int = 0,
    @SerialName("pin_locked") val pinLocked: Boolean = false,
)
