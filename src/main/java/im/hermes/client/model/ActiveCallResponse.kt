/*
 * Decoded JSON wrapper whose call defaults to null when the key is missing.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class ActiveCallResponse(
    val call: ActiveConversationCall? = null,
)
