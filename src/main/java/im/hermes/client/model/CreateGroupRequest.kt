/*
 * Request body for creating a group; only name is required, and memberIds serializes as
 * member_ids.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateGroupRequest(
    val name: String,
    val description: String = "",
    @SerialName("member_ids") val memberIds: List<Long> = emptyList(),
)
