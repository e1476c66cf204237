/*
 * Serializable request body carrying only the replacement text for an edited message.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class EditMessageRequest(val content: String)
