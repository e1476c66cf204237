/*
 * Wraps one TOTP code string in a serializable body whose only JSON key is code.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class TOTPCodeRequest(
    val code: String,
)
