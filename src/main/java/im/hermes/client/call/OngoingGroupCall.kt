/*
 * Immutable summary of a group call in progress: ids, call type, caller name and joined count.
 */
package im.hermes.client.call

data class OngoingGroupCall(
    val callId: Long,
    val convId: Long,
    val callType: Int,
    val callerName: String,
    val joinedCount: Int,
)
