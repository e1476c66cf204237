/*
 * Serializable join outcome: status defaults to "joined", and group and request default to null
 * when their keys are missing.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class JoinGroupResult(
    val status: String = "joined",
    val group: Group? = null,
    val request: GroupJoinRequest? = null,
)
