/*
 * Reacts to each call session change in three ways. It clears the accept guard when a call becomes
 * active or idle. It marks the lifecycle active for active, outgoing or incoming sessions. Once a
 * session carries no call, it reports the last remembered call id as ended to the CallKit provider
 * and forgets it.
 */
package im.hermes.client

import im.hermes.client.call.CallAcceptGuard
import im.hermes.client.call.CallSession
import im.hermes.client.call.IosCallKitPlatformProvider

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class CallLifecycleCollector(private val lastCallKitCallId: Ref.LongRef) : FlowCollector<CallSession> {
    override suspend fun emit(session: CallSession) {
        val isActive = session is CallSession.Active
        if (isActive || session is CallSession.Idle) {
            CallAcceptGuard.clear()
        }
        setCallLifecycleActive(
            isActive || session is CallSession.Outgoing || session is CallSession.Incoming
        )
        // Every other session kind maps to 0, which stands for no call here.
        val callId = when (session) {
            is CallSession.Active -> session.callId
            is CallSession.Outgoing -> session.callId
            is CallSession.Incoming -> session.info.callId
            else -> 0L
        }
        // Remember the current call id; once no call is left, report the last one as ended.
        if (callId != 0L) {
            lastCallKitCallId.element = callId
        } else if (lastCallKitCallId.element != 0L) {
            IosCallKitPlatformProvider.reportCallEnded(lastCallKitCallId.element)
            lastCallKitCallId.element = 0L
        }
    }
}
