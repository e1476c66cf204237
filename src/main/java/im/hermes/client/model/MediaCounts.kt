package im.hermes.client.model

import kotlinx.serialization.Serializable

/** How many messages of each media tab a conversation holds. */
@Serializable
data class MediaCounts(val image: Int = 0, val video: Int = 0, val audio: Int = 0, val file: Int = 0, val link: Int = 0)
