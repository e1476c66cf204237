/*
 * Holds decoded member read states; a missing states field decodes as an empty list.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class ReadStateResponse(
    val states: List<MemberReadState> = emptyList(),
)
