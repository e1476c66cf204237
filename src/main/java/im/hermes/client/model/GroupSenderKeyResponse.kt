package im.hermes.client.model

import kotlinx.serialization.Serializable

// ---------------------------------------------------------------------------
// Group Sender Keys
// ---------------------------------------------------------------------------

@Serializable
data class GroupSenderKeyResponse(
    val envelopes: List<GroupSenderKeyEnvelope> = emptyList(),
)
