package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How far one member of a conversation has read. */
@Serializable
data class MemberReadState(
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("read_seq") val readSeq: Long = 0,
)
