/*
 * Holds a login challenge token and a TOTP code; the token is serialized under the key
 * challenge_token.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TOTPVerifyLoginRequest(
    @SerialName("challenge_token") val challengeToken: String,
    val code: String,
)
