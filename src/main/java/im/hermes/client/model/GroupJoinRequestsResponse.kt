/*
 * Wraps a list of join requests; a missing requests key decodes as empty.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupJoinRequestsResponse(val requests: List<GroupJoinRequest> = emptyList())
