/*
 * Pairs a user ID with that user's public key, both as strings.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPublicKeyResponse(
    @SerialName("user_id") val userId: String = "",
    @SerialName("public_key") val publicKey: String = ""
)
