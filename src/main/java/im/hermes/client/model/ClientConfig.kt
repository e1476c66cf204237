/*
 * Carries the client's two e2ee flags, read from JSON with kotlinx.serialization.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode as enabled but not enforced.
 */
@Serializable
data class ClientConfig(
    @SerialName("e2ee_enabled") val e2eeEnabled: Boolean = true,
    @SerialName("e2ee_enforced") val e2eeEnforced: Boolean = false,
)
