/*
 * Serializes a single target id under the JSON key target_id.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddContactRequest(@SerialName("target_id") val targetId: Long)
