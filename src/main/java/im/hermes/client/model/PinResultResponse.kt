/*
 * Holds a pin result decoded from JSON; missing fields default to zero and false.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class PinResultResponse(
    val remaining: Int = 0,
    val locked: Boolean = false,
)
