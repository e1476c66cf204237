/*
 * Serializable record of an expiry in seconds and a use cap.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property maps to a snake_case JSON key and defaults to zero.
 */
@Serializable
data class GenerateInviteRequest(
    @SerialName("expires_in_seconds") val expiresInSeconds: Int = 0,
    @SerialName("max_uses") val maxUses: Int = 0
)
