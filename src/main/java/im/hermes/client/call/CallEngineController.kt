/*
 * Drives a CallEngine from a stream of CallSession states: a coroutine started by start collects
 * sessionFlow and joins the engine for Outgoing or Active sessions whose callId differs from the
 * joined one, leaves on Idle, and ignores Incoming. joinedCallId is the shared state, and every
 * join and leave runs under engineMu with a recheck inside the lock, so the collector and
 * forceLeave don't leave twice. Engine failures other than cancellation go to onEngineError
 * instead of being thrown.
 */
package im.hermes.client.call

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * **session → [CallEngine] 控制器**（Voice/Video 共用）。
 *
 * 訂 [sessionFlow]，依 session 變化對 [engine] 下指令：
 *  - `Outgoing` / `Active` 且 `callId` 變 → [CallEngine.join]（旧 → [CallEngine.leave]）
 *  - `Idle` → [CallEngine.leave]
 *  - `Incoming` → 純 UI 階段，不 join
 */
class CallEngineController(
    private val sessionFlow: StateFlow<CallSession>,
    private val engine: CallEngine,
    private val onEngineError: (String) -> Unit = {},
) {
    private var job: Job? = null
    /** 目前 engine 正在服務的 callId（0=尚未 join or 已 clean）。 */
    private var joinedCallId: Long = 0L
    private val engineMu = Mutex()

    // The previous collector is cancelled first, so calling start twice never leaves two
    // collectors driving the engine.
    fun start(scope: CoroutineScope) {
        job?.cancel()
        job = scope.launch {
            println("[CallController] started")
            sessionFlow.collect { s ->
                println("[CallController] session=${s::class.simpleName} joinedCallId=$joinedCallId")
                onSession(s)
            }
        }
    }

    // Only the collector is cancelled; a joined call stays joined until forceLeave runs.
    fun stop() { job?.cancel(); job = null }

    private suspend fun onSession(session: CallSession) {
        when (session) {
            is CallSession.Idle    -> if (joinedCallId != 0L) engineMu.withLock { if (joinedCallId != 0L) leaveLocked() }
            is CallSession.Incoming -> Unit  // UI 階段，不 join
            is CallSession.Outgoing -> switchOrJoin(session.callId, session.outgoingParams())
            is CallSession.Active  -> switchOrJoin(session.callId, session.activeParams())
        }
    }

    /** 將 Outgoing session 轉為 [CallJoinParams]。 */
    private fun CallSession.Outgoing.outgoingParams() = CallJoinParams(
        provider    = provider,
        connectUrl  = connectUrl,
        roomId      = roomId,
        token       = token,
        enableVideo = callType == 2,
        userId      = joinUid(localRtcUid, localUserId),
    )

    /** 將 Active session 轉為 [CallJoinParams]。 */
    private fun CallSession.Active.activeParams() = CallJoinParams(
        provider    = provider,
        connectUrl  = connectUrl,
        roomId      = roomId,
        token       = token,
        enableVideo = callType == 2,
        userId      = joinUid(localRtcUid, localUserId),
    )

    private suspend fun switchOrJoin(targetCallId: Long, params: CallJoinParams) {
        // This unlocked check skips the lock for repeated emissions of the same call. It is
        // repeated inside the lock because another coroutine may have changed joinedCallId
        // meanwhile.
        if (joinedCallId == targetCallId) return   // 去重
        engineMu.withLock {
            val current = joinedCallId
            if (current == targetCallId) return@withLock
            // When switching calls, for example from joined 7 to target 9, call 7 is left first,
            // and leaveLocked resets joinedCallId to 0.
            if (current != 0L) leaveLocked()
            try {
                engine.join(params)
                // **成功**：記下 joinedCallId
                joinedCallId = targetCallId
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that cancelling the collector still stops it instead
                // of being reported as a join error.
                throw e
            } catch (e: Throwable) {
                // Keeping 0 after a failed join means a later emission with the same callId tries
                // the join again.
                joinedCallId = 0L
                onEngineError("[join] ${e.message ?: e::class.simpleName ?: "未知錯誤"}")
            }
        }
    }

    private suspend fun leaveLocked() {
        try {
            // NonCancellable lets leave finish even while the collector is being cancelled, and
            // the timeout caps the wait at 5000 ms.
            withContext(NonCancellable) {
                val done = withTimeoutOrNull(LEAVE_TIMEOUT_MS) {
                    engine.leave()
                }
                if (done == null) {
                    onEngineError("[leave] timeout after ${LEAVE_TIMEOUT_MS}ms")
                }
            }
        } catch (e: Throwable) {
            val msg = e.message ?: e::class.simpleName ?: "未知錯誤"
            // Only messages containing this text are printed instead of reported; every other
            // failure reaches onEngineError.
            if (msg.contains("Native object was not deleted")) {
                // webrtc-java 的 dispose 警告，不當作錯誤回報，只輸出到 console。
                println("[CallController] leave 出現 webrtc-java dispose 警告 (已忽略): $msg")
            } else {
                onEngineError("[leave] $msg")
            }
        } finally {
            // The reset happens on success, timeout or error alike, so the next join never tries
            // to leave again.
            joinedCallId = 0L
        }
    }

    // This takes the same lock as the collector and does nothing when no call is joined.
    suspend fun forceLeave() {
        engineMu.withLock {
            if (joinedCallId != 0L) {
                leaveLocked()
            }
        }
    }

    /**
     * `rtcUid > 0` 時使用 `rtcUid`，否則 fallback 到 `userId`。
     */
    private fun joinUid(rtcUid: Long, userId: Long): Long =
        if (rtcUid > 0) rtcUid else userId

    private companion object {
        /** [CallEngine.leave] 最大等待時間，超過視為 hang。 */
        const val LEAVE_TIMEOUT_MS = 5_000L
    }
}
