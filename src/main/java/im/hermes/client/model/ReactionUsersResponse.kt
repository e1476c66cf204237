/*
 * Decodes a list of user IDs serialized under the user_ids key.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent user_ids field decodes as an empty list.
 */
@Serializable
data class ReactionUsersResponse(
    @SerialName("user_ids") val userIds: List<String> = emptyList(),
)
