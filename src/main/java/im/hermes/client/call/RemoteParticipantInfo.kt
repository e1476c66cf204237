package im.hermes.client.call

/**
 * A remote participant as the call UI shows it. [identity] is the provider's id (LiveKit identity,
 * NERTC uid as text); [displayName] is null when the provider has no name for it.
 */
data class RemoteParticipantInfo(
    val identity: String,
    val displayName: String?,
    val hasVideo: Boolean = false,
    val isMuted: Boolean = false,
)
