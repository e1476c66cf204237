/*
 * Kotlin record of a scheduled message; every field has a default, so absent JSON keys decode
 * without error.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScheduledMessageItem(
    val id: String = "",
    @SerialName("conv_id") val convId: Long = 0,
    val text: String = "",
    @SerialName("scheduled_at") val scheduledAt: String = ""
)
