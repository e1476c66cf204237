/*
 * Holds a list of Call items plus the has_more flag; absent keys decode as an empty list and
 * false.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CallsResponse(
    val calls: List<Call> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false
)
