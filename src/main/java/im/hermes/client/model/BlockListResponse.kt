package im.hermes.client.model

import kotlinx.serialization.Serializable

/** Response body holding a list of block entries. */
@Serializable
data class BlockListResponse(
    val blocks: List<BlockEntry> = emptyList()
)
