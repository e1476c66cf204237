/*
 * Models a channel record exchanged as JSON through kotlinx.serialization.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys fall back to zero or empty defaults.
 */
@Serializable
data class Channel(
    val id: Long = 0L,
    val name: String = "",
    val description: String = "",
    @SerialName("owner_id") val ownerId: Long = 0L,
    @SerialName("subscriber_count") val subscriberCount: Int = 0,
    @SerialName("conv_id") val convId: Long = 0L,
)
