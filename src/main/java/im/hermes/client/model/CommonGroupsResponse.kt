/*
 * Holds a serializable list of groups, empty when the field is absent.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class CommonGroupsResponse(
    val groups: List<Group> = emptyList(),
)
