/*
 * Immutable connection details for joining a call room; userId defaults to 0.
 */
package im.hermes.client.call

data class CallJoinParams(
    val provider: String,
    val connectUrl: String,
    val roomId: String,
    val token: String,
    val enableVideo: Boolean,
    val userId: Long = 0L
)
