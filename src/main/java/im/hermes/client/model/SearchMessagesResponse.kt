/*
 * Carries message search hits; a missing messages field decodes as an empty list.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class SearchMessagesResponse(
    val messages: List<SearchMessage> = emptyList(),
)
