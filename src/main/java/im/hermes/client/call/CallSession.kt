package im.hermes.client.call

import im.hermes.client.model.CallIncomingPayload

/**
 * 通话会话的运行期状态。
 *
 * 抽成 sealed interface 让 Compose `when(session)` 编译期 exhaustive，
 * 少一个分支直接编译报错。
 *
 * 状态：
 *   Idle → Outgoing（拨号）
 *   Idle → Incoming（收到来电）
 *   Outgoing/Incoming → Active（接通）
 *   Active → Idle（挂断）
 */
sealed interface CallSession {
    /** 正在响铃等对方接 */
    data class Outgoing(
        val callId: Long,
        val convId: Long,
        val callType: Int,
        val roomId: String,
        val token: String,
        val connectUrl: String,
        val provider: String,
        /** 本次通话的参与者 id 列表。 */
        val participants: List<Long>,
        /** 本机 user_id 与本次通话的 RTC uid */
        val localUserId: Long = 0L,
        val localRtcUid: Long = 0L,
        /** 是否群组通话 */
        val isGroup: Boolean = false,
    ) : CallSession

    /** 收到对方语音/视频邀请，等用户决策 */
    data class Incoming(val info: CallIncomingPayload) : CallSession

    /** 通话已接通 */
    data class Active(
        val callId: Long,
        val convId: Long,
        val callType: Int,
        val roomId: String,
        val token: String,
        val connectUrl: String,
        val provider: String,
        val asCaller: Boolean,
        val localUserId: Long = 0L,
        val localRtcUid: Long = 0L,
        /** 是否群组通话 */
        val isGroup: Boolean = false,
    ) : CallSession

    /** 空闲态，没有进行中的通话 */
    data object Idle : CallSession
}
