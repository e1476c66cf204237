/*
 * Decodes a list of groups, which is empty when the field is absent.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupsResponse(
    val groups: List<Group> = emptyList()
)
