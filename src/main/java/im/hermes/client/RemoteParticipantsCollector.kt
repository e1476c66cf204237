/*
 * Drives call session transitions from the remote participant list. The shared sawRemote flag
 * records whether a remote side has been seen in the current call, and a 1-on-1 call ends only
 * after a remote side was seen and then the list empties.
 */
package im.hermes.client

import im.hermes.client.call.CallSession
import im.hermes.client.call.RemoteParticipantInfo

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class RemoteParticipantsCollector(
    private val state: AppState,
    private val sawRemote: Ref.BooleanRef,
) : FlowCollector<List<RemoteParticipantInfo>> {
    override suspend fun emit(participants: List<RemoteParticipantInfo>) {
        val currentSession = state._callSession.value
        println(
            "[Call] remoteParticipants tick size=" + participants.size + " ids=" + participants.map { it.identity } +
                " session=" + currentSession::class.simpleName + " sawRemote=" + sawRemote.element
        )
        // A 1-on-1 outgoing call becomes active as soon as anyone is in the room.
        if (currentSession is CallSession.Outgoing && !currentSession.isGroup && participants.isNotEmpty()) {
            state.appendWsLog("[call] 對端已入房，Outgoing → Active")
            state.markOutgoingAccepted()
            sawRemote.element = true
            return
        }
        // Outside an active call the flag resets, so a later call starts with no remote side seen.
        if (currentSession !is CallSession.Active) {
            sawRemote.element = false
            return
        }
        // Group calls only record that someone was seen; an empty list never ends them here.
        if (currentSession.isGroup) {
            sawRemote.element = sawRemote.element || participants.isNotEmpty()
            return
        }
        if (participants.isNotEmpty()) {
            sawRemote.element = true
            return
        }
        // In a 1-on-1 call, the remote side leaving after having joined ends the call.
        if (sawRemote.element) {
            println("[Call] remote 全部離開 (1-on-1 對方掉線);發送 endCall")
            state.endActiveCall(state.appScope)
            sawRemote.element = false
        }
    }
}
