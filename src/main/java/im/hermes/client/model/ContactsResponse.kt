/*
 * Serializable contacts list paired with the has_more flag.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When either JSON field is absent, decoding falls back to an empty list and false.
 */
@Serializable
data class ContactsResponse(
    val contacts: List<Contact> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false,
)
