package im.hermes.client.model

import kotlinx.serialization.Serializable

/** A group's member list, as GET /groups/{id}/members returns it. */
@Serializable
data class MembersResponse(
    val members: List<GroupMember> = emptyList(),
)
