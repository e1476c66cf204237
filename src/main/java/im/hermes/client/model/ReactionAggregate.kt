package im.hermes.client.model

import kotlinx.serialization.Serializable

// ------------------------------------------------------------------------------------------
// Reactions
// ------------------------------------------------------------------------------------------

/** Reaction count for one emoji; [mine] flags whether the current user is among the reactors. */
@Serializable
data class ReactionAggregate(
    val emoji: String = "",
    val count: Long = 0,
    val mine: Boolean = false,
)
