/*
 * Carries a backup upload body as a kotlinx-serializable value: ciphertext and nonce, a required
 * set of rc wrap fields, and an optional set of pin wrap fields with kdf settings.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The pin, kdf and hasUserKey fields default to empty strings, 0 and false, so callers may omit
 * them; SerialName maps the other fields to snake_case keys.
 */
@Serializable
data class MessageBackupUploadRequest(
    val ciphertext: String,
    val nonce: String,
    @SerialName("rc_wrap") val rcWrap: String,
    @SerialName("rc_nonce") val rcNonce: String,
    @SerialName("rc_salt") val rcSalt: String,
    @SerialName("pin_wrap") val pinWrap: String = "",
    @SerialName("pin_nonce") val pinNonce: String = "",
    @SerialName("pin_salt") val pinSalt: String = "",
    val kdf: String = "",
    @SerialName("kdf_iter") val kdfIter: Int = 0,
    @SerialName("has_user_key") val hasUserKey: Boolean = false,
)
