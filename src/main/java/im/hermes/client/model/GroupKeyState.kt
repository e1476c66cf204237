/*
 * Serializable key-state record for a group conversation, carrying the key epoch, the key version
 * and a rotation flag with its reason.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An empty JSON object decodes to epoch 1 with no rotation needed.
 */
@Serializable
data class GroupKeyState(
    @SerialName("conversation_id") val conversationId: String = "0",
    @SerialName("group_id") val groupId: String = "0",
    @SerialName("key_epoch") val keyEpoch: Long = 1,
    @SerialName("key_version") val keyVersion: String = "",
    @SerialName("rotation_needed") val rotationNeeded: Boolean = false,
    @SerialName("rotation_reason") val rotationReason: String = "",
)
