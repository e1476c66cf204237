package im.hermes.client.model

import kotlinx.serialization.Serializable

/** Presence of several users at once, as POST /presence/batch returns it. */
@Serializable
data class PresenceBatchResponse(
    val presences: List<PresenceInfo> = emptyList(),
)
