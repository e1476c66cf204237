/*
 * Holds a pin event decoded from snake_case JSON keys; any absent field defaults to zero or an
 * empty list.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PinEventPayload(
    @SerialName("conv_id") val convId: Long = 0L,
    @SerialName("pinned_message_seq") val pinnedMessageSeq: Long = 0L,
    @SerialName("pinned_message_seqs") val pinnedMessageSeqs: List<Long> = emptyList(),
)
