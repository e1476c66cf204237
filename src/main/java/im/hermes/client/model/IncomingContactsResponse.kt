/*
 * Holds incoming contacts and the has_more flag, which default to an empty list and false when
 * absent.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IncomingContactsResponse(
    val contacts: List<IncomingContact> = emptyList(),
    @SerialName("has_more")
    val hasMore: Boolean = false,
)
