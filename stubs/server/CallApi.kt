// Stand-in for the app's backend: call signalling (initiate, accept, reject, end, group join/leave, active call, history).
// No media server is run: provider "livekit" with an unsigned token for the rooms the LiveKit stand-in keeps in the client's process.
package stubserver

import im.hermes.client.model.*
import io.ktor.server.routing.*
import java.util.Base64
import kotlinx.serialization.json.*

private const val PROVIDER = "livekit"
private fun room(c: CallRec) = "call-${c.id}"
private fun CallRec.active() = status == 0 || status == 1
private fun b64(o: JsonObject) = Base64.getUrlEncoder().withoutPadding().encodeToString(o.toString().toByteArray())

/** A LiveKit access token for [uid] in the call's room, unsigned (`alg` none): no SFU checks it. */
private fun StubServer.rtcToken(c: CallRec, uid: Long) = b64(obj("alg" to "none", "typ" to "JWT")) + "." + b64(obj(
    "sub" to uid.toString(), "name" to name(uid),
    "video" to obj("room" to room(c), "roomJoin" to true, "canPublish" to true, "canSubscribe" to true),
)) + "."
private fun StubServer.rtcUrl() = base.replaceFirst("http", "ws") + "/rtc"

private fun StubServer.callOf(id: Long, uid: Long): CallRec {
    val c = calls[id] ?: fail(404, "call not found")
    conv(c.convId, uid)
    return c
}

/**
 * Beyond lacking a signature, the token carries no iss or exp claim, which a LiveKit server needs
 * to look up the API key and to enforce expiry; a real LiveKit deployment would refuse it.
 */
private fun StubServer.joinResult(c: CallRec, uid: Long) =
    AcceptCallResult(rtcToken(c, uid), rtcUrl(), PROVIDER, room(c), uid, c.joined.keys.map { CallSessionInfo(it, it) }).js()

/** Writes the call's status and duration into its record message and tells the members. */
private fun StubServer.updateRecord(call: CallRec, duration: Int) {
    val c = convs[call.convId] ?: return
    val r = c.msgs[call.recordSeq] ?: return
    r.m = r.m.copy(callStatus = call.status, callDuration = duration)
    push(c.members.keys, "message_edited", sync = syncEv("message_edited", c, r.m.seq)) { u, d -> view(c, r, u, d)?.js() }
}

internal fun StubServer.finishCall(call: CallRec, by: Long, device: Long, status: Int) {
    call.status = status; call.endedAt = now()
    val duration = if (call.acceptedAt > 0 && status == 2) (call.endedAt - call.acceptedAt).toInt() else 0
    updateRecord(call, duration)
    push(convs[call.convId]?.members?.keys ?: listOf(call.callerId, call.calleeId), "call_ended", skip = device) { _, _ ->
        CallEndedPayload(call.id, call.convId, by, call.endedAt, duration, call.recordSeq).js()
    }
}

private fun StubServer.initiate(c: ConvRec, uid: Long, did: Long, type: Int): InitiateConversationCallResult {
    if (c.type == 3) fail(400, "channels have no calls")
    val peer = c.peer(uid)
    if (c.type == 1 && (blocked(peer, uid) || users[peer]?.deleted != false)) fail(403, "blocked")
    if (calls.values.any { it.convId == c.id && it.active() }) fail(409, "a call is already active in this conversation")
    val call = CallRec(nid(), c.id, uid, peer, if (type == 2) 2 else 1, c.type == 2).also { calls[it.id] = it }
    call.joined[uid] = now()
    call.recordSeq = post(c, Message(senderId = uid, type = "call", callId = call.id, callType = call.type), did).m.seq
    val ring = CallIncomingPayload(call.id, c.id, c.type, call.type, uid, name(uid), room(call), PROVIDER, call.recordSeq).js()
    if (call.group) push(c.members.keys - uid, "group_call_started") { _, _ ->
        GroupCallStartedPayload(call.id, c.id, call.type, uid, name(uid), room(call), PROVIDER, call.recordSeq).js()
    }
    push(c.members.keys - uid, "call_incoming") { _, _ -> ring }
    return InitiateConversationCallResult(call.id, room(call), rtcToken(call, uid), rtcUrl(), PROVIDER, c.members.keys.toList(), call.type, c.id, call.group, uid)
}

private fun StubServer.joinGroupCall(call: CallRec, uid: Long, did: Long): JsonElement {
    if (!call.active()) fail(410, "call has ended")
    call.joined[uid] = now(); call.status = 1
    if (call.acceptedAt == 0L) call.acceptedAt = now()
    push(convs[call.convId]!!.members.keys, "call_participant_joined", skip = did) { _, _ ->
        CallParticipantPayload(call.id, call.convId, uid, call.joined[uid]!!, 0, call.recordSeq).js()
    }
    return joinResult(call, uid)
}

private fun StubServer.leaveGroupCall(call: CallRec, uid: Long, did: Long) {
    if (call.joined.remove(uid) == null) return
    push(convs[call.convId]!!.members.keys, "call_participant_left", skip = did) { _, _ ->
        CallParticipantPayload(call.id, call.convId, uid, 0, now(), call.recordSeq).js()
    }
    if (call.joined.isEmpty()) finishCall(call, uid, did, 2)
}

private fun callView(c: CallRec, uid: Long) = Call(c.id, c.convId, c.callerId, c.calleeId, c.type, c.status, iso(c.startedAt),
    if (c.endedAt > 0) iso(c.endedAt) else "", "", c.id, room(c), "", "", PROVIDER, uid)

internal fun StubServer.callApi(r: Route) = with(r) {
    POST("/conversations/{id}/calls") { initiate(conv(id(), uid), uid, did, body<InitiateConversationCallRequest>().callType).js() }
    POST("/calls") {
        val b = body<InitiateCallRequest>()
        val res = initiate(direct(uid, b.calleeId), uid, did, b.callType)
        callView(calls[res.callId]!!, uid).js()
    }
    POST("/calls/{id}/accept") {
        val call = callOf(id(), uid)
        if (call.group) return@POST joinGroupCall(call, uid, did)
        if (uid != call.calleeId) fail(403, "only the callee can accept")
        if (call.status != 0) fail(409, "call is no longer ringing")
        call.status = 1; call.acceptedAt = now(); call.joined[uid] = now()
        updateRecord(call, 0)
        push(listOf(call.callerId, call.calleeId), "call_accepted", skip = did) { _, _ ->
            CallAcceptedPayload(call.id, call.convId, uid, uid, call.acceptedAt, call.recordSeq).js()
        }
        joinResult(call, uid)
    }
    POST("/calls/{id}/reject") {
        val call = callOf(id(), uid)
        val payload = { CallRejectedPayload(call.id, call.convId, uid, now(), call.recordSeq).js() }
        if (call.group) push(listOf(uid), "call_rejected", skip = did) { _, _ -> payload() }
        else {
            if (uid != call.calleeId) fail(403, "only the callee can reject")
            if (call.status != 0) fail(409, "call is no longer ringing")
            call.status = 3; call.endedAt = now()
            updateRecord(call, 0)
            push(listOf(call.callerId, call.calleeId), "call_rejected", skip = did) { _, _ -> payload() }
        }
        null
    }
    POST("/calls/{id}/end") {
        val call = callOf(id(), uid)
        when {
            !call.active() -> {}
            call.group -> leaveGroupCall(call, uid, did)
            uid != call.callerId && uid != call.calleeId -> fail(403, "not a participant")
            call.status == 0 -> finishCall(call, uid, did, if (uid == call.callerId) 4 else 3)
            else -> finishCall(call, uid, did, 2)
        }
        null
    }
    POST("/calls/{id}/join") {
        val call = callOf(id(), uid)
        if (!call.group) fail(400, "not a group call")
        joinGroupCall(call, uid, did)
    }
    POST("/calls/{id}/leave") {
        val call = callOf(id(), uid)
        if (!call.group) fail(400, "not a group call")
        leaveGroupCall(call, uid, did); null
    }
    GET("/conversations/{id}/active-call") {
        val c = conv(id(), uid)
        ActiveCallResponse(calls.values.lastOrNull { it.convId == c.id && it.active() }?.let {
            ActiveConversationCall(it.id, it.convId, room(it), PROVIDER, it.type, it.callerId, it.startedAt, it.joined.keys.toList())
        }).js()
    }
    GET("/calls") {
        val mine = calls.values.filter { convs[it.convId]?.members?.containsKey(uid) == true || it.callerId == uid || it.calleeId == uid }.reversed()
        val off = q("offset")?.toIntOrNull() ?: 0; val lim = q("limit")?.toIntOrNull() ?: 50
        CallsResponse(mine.drop(off).take(lim).map { callView(it, uid) }, mine.size > off + lim).js()
    }
    GET("/calls/signaling/credential") { fail(404, "netease signalling disabled") }
}
