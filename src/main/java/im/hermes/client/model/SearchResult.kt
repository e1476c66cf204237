/*
 * Combines user, group and message search hits; any list missing from the input decodes as empty.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class SearchResult(
    val users: List<UserProfile> = emptyList(),
    val groups: List<Group> = emptyList(),
    val messages: List<SearchMessage> = emptyList(),
)
