/*
 * Decodes a group's key state (JSON key group_key_state) and recipients; missing fields become
 * null or empty.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupRecipientsResponse(
    @SerialName("group_key_state") val state: GroupKeyState? = null,
    val recipients: List<GroupKeyRecipient> = emptyList(),
)
