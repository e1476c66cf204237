/*
 * Keeps one process-wide record of which call id is being accepted and when it was marked;
 * isAccepting reports it only within WINDOW_MS of that mark, and clear resets both fields.
 */
package im.hermes.client.call

import im.hermes.client.platformCurrentTimeMillis

/**
 * 进程内全局共享的通话接听防抖标记。
 */
object CallAcceptGuard {

    const val WINDOW_MS = 15_000L

    @Volatile
    private var acceptingCallId: Long = 0L

    @Volatile
    private var markedAtMs: Long = 0L

    fun markAccepting(
        callId: Long,
        nowMs: Long = platformCurrentTimeMillis()
    ) {
        if (callId <= 0) return
        acceptingCallId = callId
        markedAtMs = nowMs
    }

    fun isAccepting(
        nowMs: Long = platformCurrentTimeMillis()
    ): Boolean {
        if (acceptingCallId <= 0) return false
        val elapsed = nowMs - markedAtMs
        // Marked at 1000, this is true through now 16000 and false at 16001; a clock earlier than
        // the mark gives a negative elapsed time and false.
        return elapsed in 0..WINDOW_MS
    }

    fun isAccepting(
        callId: Long,
        nowMs: Long = platformCurrentTimeMillis()
    ): Boolean {
        return callId > 0 && acceptingCallId == callId && isAccepting(nowMs)
    }

    fun clear() {
        acceptingCallId = 0L
        markedAtMs = 0L
    }
}
