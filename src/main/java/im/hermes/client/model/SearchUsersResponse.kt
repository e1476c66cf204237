/*
 * Serializable list of user profiles; a payload without a users field decodes to an empty list.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class SearchUsersResponse(
    val users: List<UserProfile> = emptyList(),
)
