/*
 * Holds the call details read from a call-notification intent, for the running app to collect.
 */
package im.hermes.client.push

data class PlatformIncomingCallIntent(
    val callId: Long,
    val convId: Long,
    val callType: Int,
    val callerId: Long,
    val callerName: String,
    val roomId: String,
    val provider: String,
    val autoAccept: Boolean = false,
)
