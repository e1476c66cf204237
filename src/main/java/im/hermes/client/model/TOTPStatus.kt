/*
 * Serializable two-flag TOTP state: missing JSON keys decode as false, and pending_setup maps to
 * pendingSetup.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TOTPStatus(
    val enabled: Boolean = false,
    @SerialName("pending_setup") val pendingSetup: Boolean = false,
)
