// Stand-in for the app's backend: conversations, messages (send, edit, delete, pins, reactions, polls, read state), scheduled messages, search.
package stubserver

import im.hermes.client.model.*
import io.ktor.server.routing.*
import kotlinx.serialization.json.*
import java.util.UUID

/** The conversation [id] if [uid] is a member of it. */
internal fun StubServer.conv(id: Long, uid: Long): ConvRec {
    val c = convs[id] ?: fail(404, "conversation not found")
    if (uid !in c.members) fail(403, "not a member of this conversation")
    return c
}

private fun ConvRec.msg(seq: Long, uid: Long) = msgs[seq]?.takeIf { view(this, it, uid, 0) != null } ?: fail(404, "message not found")

/** Direct: either side; group: owner or admin; channel: its owner. */
internal fun StubServer.manages(c: ConvRec, uid: Long) = when (c.type) {
    1 -> true
    2 -> groups[c.groupId]?.admin(uid) == true
    else -> channels[c.channelId]?.info?.ownerId == uid
}

internal fun syncEv(type: String, c: ConvRec, seq: Long, scope: String = "", deleteScope: String = "") =
    WsSyncEvent(type, c.id.toString(), seq, if (scope.isEmpty() && deleteScope.isEmpty()) null else WsSyncEventPayload(scope, deleteScope))

/** Stores [m] as the next message of [c] and pushes new_message to every member device but [device]. */
internal fun StubServer.post(c: ConvRec, m: Message, device: Long, clientMsgId: String? = null): MsgRec {
    val seq = ++c.seq
    val r = MsgRec(m.copy(id = UUID.randomUUID().toString(), convId = c.id, seq = seq, createdAt = iso(now()), deviceId = device), clientMsgId)
    if (m.autoDestroyAfterSeconds > 0 && !m.autoDestroyOnRead) r.destroyAt = now() + m.autoDestroyAfterSeconds
    c.msgs[seq] = r
    c.lastMsgAt = now()
    c.members.values.forEach { it.hidden = false }
    c.members[m.senderId]?.let { it.lastRead = seq; it.lastSent = now() }
    push(c.members.keys, "new_message", skip = device, sync = syncEv("new_message", c, seq)) { u, d -> view(c, r, u, d)?.js() }
    return r
}

internal fun StubServer.system(c: ConvRec, actor: Long, text: String) = post(c, Message(senderId = actor, type = "system", content = text), 0)

internal fun StubServer.name(uid: Long) = users[uid]?.displayName?.ifEmpty { null } ?: "User $uid"

/** Whether [uid] may read the stored object [key]: uploader, public avatar, or in a conversation that uses it. */
internal fun StubServer.canRead(key: String, uid: Long): Boolean {
    val f = media[key] ?: return false
    return f.owner == uid || f.public || convs.values.any { c ->
        uid in c.members && c.msgs.values.any { val m = it.m; m.deletedAt == null && (m.mediaKey == key || m.thumbnailKey == key || (m.type == "album" && key in m.content)) }
    }
}

/** POST /conversations/{id}/messages: the send rules; answers the sender's view (or the scheduled item). */
internal fun StubServer.send(c: ConvRec, uid: Long, did: Long, req: SendMessageRequest, raw: JsonObject, ctx: Ctx? = null): JsonElement {
    val me = c.members[uid] ?: fail(403, "not a member of this conversation")
    if (c.type == 3 && channels[c.channelId]?.info?.ownerId != uid) fail(403, "only the channel owner can post")
    if (c.type == 1 && blocked(c.peer(uid), uid)) fail(403, "blocked")
    val g = groups[c.groupId]
    if (g != null && g.info.slowModeSeconds > 0 && !g.admin(uid) && now() - me.lastSent < g.info.slowModeSeconds) fail(429, "slow mode")
    req.clientMsgId?.takeIf { it.isNotEmpty() }?.let { id ->
        c.msgs.values.firstOrNull { it.m.senderId == uid && it.clientMsgId == id }?.let { return view(c, it, uid, did)!!.js() }
    }
    if (req.scheduledAtUnix > now()) {
        val s = SchedRec(UUID.randomUUID().toString(), c.id, uid, req.copy(scheduledAtUnix = 0), req.scheduledAtUnix)
        scheduled[s.id] = s
        ctx?.status = 202
        return ScheduledMessageItem(s.id, c.id, req.content, iso(s.at)).js()
    }
    var m = Message(senderId = uid, content = req.content, type = req.type, mediaKey = req.mediaKey, thumbnailKey = req.thumbnailKey,
        width = req.width, height = req.height, fileName = req.fileName, fileSize = req.fileSize, duration = req.duration,
        e2ee = req.e2ee, ciphertext = req.ciphertext, keyId = req.keyId, ratchetHeader = req.ratchetHeader,
        encryptedMetadata = req.encryptedMetadata, envelopes = req.envelopes, scheme = req.scheme,
        staticCiphertext = req.staticCiphertext, staticNonce = req.staticNonce, replyToSeq = req.replyToSeq,
        mentions = req.mentions.filter { it in c.members }, forwardFrom = req.forwardFrom)
    val encrypted = req.e2ee || req.scheme != 0
    when (req.type) {
        "text", "contact" -> if (req.content.isBlank() && !encrypted) fail(400, "content required")
        "image", "video", "file", "audio" -> if (req.mediaKey.isEmpty() && req.content.isBlank() && !encrypted) fail(400, "media_key required")
        "album" -> {
            val items = runCatching { J.decodeFromJsonElement<List<AlbumAttachment>>(raw["attachments"] ?: J.parseToJsonElement(req.content)) }.getOrNull()
            if (items.isNullOrEmpty()) { if (!encrypted) fail(400, "album needs attachments") } else {
                items.forEach { a -> if (!canRead(a.mediaKey, uid)) fail(400, "unknown media ${a.mediaKey}") }
                val f = items[0]
                m = m.copy(content = J.encodeToString(items), mediaKey = f.mediaKey, thumbnailKey = f.thumbnailKey, width = f.width, height = f.height, fileSize = f.fileSize)
            }
        }
        "poll" -> {
            if (req.content.isBlank() || req.pollOptions.size < 2) fail(400, "a poll needs a question and two options")
            if (req.pollCorrectOption != null && req.pollCorrectOption !in req.pollOptions.indices) fail(400, "poll_correct_option out of range")
            m = m.copy(pollOptions = req.pollOptions, pollAllowMultiple = req.pollAllowMultiple, pollAnonymous = req.pollAnonymous, pollCorrectOption = req.pollCorrectOption)
        }
        else -> fail(400, "unsupported message type ${req.type}")
    }
    if (req.mediaKey.isNotEmpty() && !canRead(req.mediaKey, uid)) fail(400, "unknown media_key")
    if (req.replyToSeq != null && req.replyToSeq !in c.msgs) fail(400, "reply_to_seq does not exist")
    if (clientConfig.e2eeEnforced && c.type == 1 && !encrypted && req.type == "text") fail(400, "end-to-end encryption is required")
    val secs = req.autoDestroySeconds ?: g?.info?.defaultAutoDestroySeconds ?: 0
    if (secs > 0) m = m.copy(autoDestroyAfterSeconds = secs, autoDestroyOnRead = req.autoDestroyMode == "read")
    ctx?.status = 201
    return view(c, post(c, m, did, req.clientMsgId), uid, did)!!.js()
}

/** The direct conversation of [uid] and [peer], created (and announced to the peer) on first use. */
internal fun StubServer.direct(uid: Long, peer: Long): ConvRec {
    if (peer == uid) fail(400, "cannot chat with yourself")
    val p = user(peer)
    convs.values.firstOrNull { it.type == 1 && uid in it.members && peer in it.members }?.let { it.members[uid]!!.hidden = false; return it }
    if (blocked(peer, uid)) fail(403, "blocked")
    if (!allowed(p, "allow_non_contact_dm", uid)) fail(403, "this user only accepts messages from contacts")
    val c = ConvRec(nid(), 1).also { convs[it.id] = it }
    c.members[uid] = MemberRec(uid); c.members[peer] = MemberRec(peer)
    push(listOf(peer), "conversation_updated") { v, _ -> convView(c, v).js() }
    return c
}

internal fun StubServer.deleteForAll(c: ConvRec, r: MsgRec, device: Long) {
    r.m = r.m.copy(deletedAt = iso(now()), deleteScope = "all")
    c.pins.remove(r.m.seq)
    push(c.members.keys, "message_deleted", skip = device, sync = syncEv("message_deleted", c, r.m.seq, deleteScope = "all")) { _, _ ->
        obj("conv_id" to c.id, "seq" to r.m.seq, "delete_scope" to "all", "deleted_at" to r.m.deletedAt)
    }
}

internal fun StubServer.typing(c: ConvRec, uid: Long) =
    push(c.members.keys.filter { it != uid }, "typing") { _, _ -> TypingPayload(c.id, uid, now()).js() }

private fun StubServer.pinEvent(c: ConvRec, uid: Long, did: Long, type: String, seq: Long): JsonElement {
    val p = PinEventPayload(c.id, c.pins.lastOrNull() ?: 0, c.pins.toList()).js()
    push(c.members.keys, type, skip = did, sync = syncEv(type, c, seq)) { _, _ -> p }
    return p
}

private fun StubServer.reactionEvent(c: ConvRec, r: MsgRec, uid: Long, did: Long, emoji: String, added: Boolean): JsonElement {
    fun aggs(v: Long) = view(c, r, v, 0)!!.reactions.map { it.js() }
    push(c.members.keys, "reaction_updated", skip = did, sync = syncEv("reaction_updated", c, r.m.seq)) { v, _ ->
        obj("conv_id" to c.id, "seq" to r.m.seq, "emoji" to emoji, "user_id" to uid, "added" to added, "reactions" to aggs(v))
    }
    return obj("reactions" to aggs(uid))
}

private fun mediaKind(m: Message) = when {
    m.deletedAt != null -> null
    m.type == "album" -> "image"
    m.type in setOf("image", "video", "audio", "file") -> m.type
    m.type == "text" && !m.e2ee && ("http://" in m.content || "https://" in m.content) -> "link"
    else -> null
}

private fun StubServer.searchMessages(q: String, uid: Long, convId: Long?, limit: Int): List<SearchMessage> {
    val s = q.trim().lowercase()
    if (s.isEmpty()) return emptyList()
    return convs.values.filter { uid in it.members && (convId == null || it.id == convId) }.flatMap { c ->
        c.msgs.values.mapNotNull { view(c, it, uid, 0) }.filter { it.type == "text" && !it.e2ee && it.deletedAt == null && s in it.content.lowercase() }
    }.sortedByDescending { it.createdAt }.take(limit).map {
        SearchMessage(it.id, it.convId, it.content, it.senderId, it.seq, java.time.Instant.parse(it.createdAt).epochSecond)
    }
}

internal fun StubServer.chatApi(r: Route) = with(r) {
    GET("/conversations") {
        val all = convs.values.filter { it.members[uid]?.hidden == false }.map { convView(it, uid) }
            .sortedWith(compareByDescending<Conversation> { it.isPinned }.thenByDescending { it.lastMsgAt })
        val off = q("offset")?.toIntOrNull() ?: 0; val lim = q("limit")?.toIntOrNull() ?: 100
        ConversationsResponse(all.drop(off).take(lim), all.size > off + lim).js()
    }
    POST("/conversations/direct") { convView(direct(uid, o["user_id"]?.jsonPrimitive?.longOrNull ?: fail(400, "user_id required")), uid).js() }
    DELETE("/conversations/{id}") { conv(id(), uid).let { c -> c.members[uid]!!.apply { hidden = true; clearedTo = c.seq } }; null }
    PUT("/conversations/{id}/mute") {
        val c = conv(id(), uid)
        c.members[uid]!!.muted = o["muted"]?.jsonPrimitive?.booleanOrNull ?: fail(400, "muted required")
        push(listOf(uid), "conversation_updated", skip = did) { v, _ -> convView(c, v).js() }
        convView(c, uid).js()
    }
    PUT("/conversations/{id}/pin") {
        val c = conv(id(), uid)
        c.members[uid]!!.pinned = o["pinned"]?.jsonPrimitive?.booleanOrNull ?: fail(400, "pinned required")
        push(listOf(uid), "conversation_updated", skip = did) { v, _ -> convView(c, v).js() }
        convView(c, uid).js()
    }
    POST("/conversations/{id}/clear") {
        val c = conv(id(), uid)
        val scope = o["scope"]?.jsonPrimitive?.content ?: "me"
        val who = when (scope) {
            "me" -> listOf(uid)
            "all" -> { if (!manages(c, uid)) fail(403, "only an owner or admin can clear for everyone"); c.members.keys.toList() }
            else -> fail(400, "scope must be me or all")
        }
        who.forEach { c.members[it]!!.clearedTo = c.seq }
        groups[c.groupId]?.takeIf { scope == "all" }?.let { audit(it, uid, null, "group.messages_cleared") }
        push(who, "conversation_cleared", skip = did, sync = syncEv("conversation_cleared", c, c.seq, scope = scope)) { _, _ ->
            obj("conv_id" to c.id, "scope" to scope, "up_to_seq" to c.seq)
        }
        null
    }
    POST("/conversations/{id}/read") {
        val c = conv(id(), uid); val me = c.members[uid]!!
        val seq = minOf(o["seq"]?.jsonPrimitive?.longOrNull ?: c.seq, c.seq)
        if (seq > me.lastRead) {
            me.lastRead = seq
            c.msgs.headMap(seq, true).values.filter { it.m.autoDestroyOnRead && it.destroyAt == 0L && it.m.senderId != uid && it.m.deletedAt == null }
                .forEach { it.destroyAt = now() + it.m.autoDestroyAfterSeconds }
            push(c.members.keys, "read_receipt", skip = did, sync = syncEv("read_receipt", c, seq)) { _, _ ->
                obj("conv_id" to c.id, "user_id" to uid, "read_seq" to seq)
            }
        }
        null
    }
    GET("/conversations/{id}/read-states") { ReadStateResponse(conv(id(), uid).members.values.map { MemberReadState(it.userId, it.lastRead) }).js() }
    POST("/conversations/{id}/typing") { typing(conv(id(), uid), uid); status = 204; null }
    GET("/conversations/{id}/messages") {
        val c = conv(id(), uid)
        val before = q("before_seq")?.toLongOrNull()?.takeIf { it > 0 } ?: Long.MAX_VALUE
        val lim = (q("limit")?.toIntOrNull() ?: 50).coerceIn(1, 200)
        val all = c.msgs.headMap(before, false).descendingMap().values.mapNotNull { view(c, it, uid, did) }
        MessagesResponse(all.take(lim).reversed(), all.size > lim).js()
    }
    POST("/conversations/{id}/messages") { send(conv(id(), uid), uid, did, body(), o, this) }
    PUT("/conversations/{id}/messages/{seq}") {
        val c = conv(id(), uid); val r = c.msg(id("seq"), uid)
        val text = body<EditMessageRequest>().content
        if (r.m.senderId != uid) fail(403, "only the sender can edit")
        if (r.m.type != "text" || r.m.deletedAt != null) fail(400, "only live text messages can be edited")
        if (text.isBlank()) fail(400, "content required")
        r.m = r.m.copy(content = text, isEdited = true)
        push(c.members.keys, "message_edited", skip = did, sync = syncEv("message_edited", c, r.m.seq)) { u, d -> view(c, r, u, d)?.js() }
        view(c, r, uid, did)!!.js()
    }
    DELETE("/conversations/{id}/messages/{seq}") {
        val c = conv(id(), uid); val r = c.msg(id("seq"), uid)
        when (q("scope") ?: "all") {
            "me" -> {
                r.hiddenFor += uid
                push(listOf(uid), "message_deleted", skip = did, sync = syncEv("message_deleted", c, r.m.seq, deleteScope = "me")) { _, _ ->
                    obj("conv_id" to c.id, "seq" to r.m.seq, "delete_scope" to "me", "deleted_at" to iso(now()))
                }
            }
            "all" -> {
                if (r.m.senderId != uid && (c.type == 1 || !manages(c, uid))) fail(403, "only the sender or an admin can delete for everyone")
                if (r.m.deletedAt == null) deleteForAll(c, r, did)
            }
            else -> fail(400, "scope must be me or all")
        }
        null
    }
    POST("/conversations/{id}/messages/{seq}/pin") {
        val c = conv(id(), uid); val r = c.msg(id("seq"), uid)
        if (c.type == 3 && !manages(c, uid)) fail(403, "only the channel owner can pin")
        if (r.m.deletedAt != null) fail(400, "message is deleted")
        c.pins.remove(r.m.seq); c.pins += r.m.seq
        pinEvent(c, uid, did, "message_pinned", r.m.seq)
    }
    DELETE("/conversations/{id}/messages/{seq}/pin") {
        val c = conv(id(), uid); val seq = id("seq")
        if (c.type == 3 && !manages(c, uid)) fail(403, "only the channel owner can unpin")
        if (!c.pins.remove(seq)) fail(404, "message is not pinned")
        pinEvent(c, uid, did, "message_unpinned", seq)
    }
    POST("/conversations/{id}/messages/{seq}/reactions") {
        val c = conv(id(), uid); val r = c.msg(id("seq"), uid)
        val e = o["emoji"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() } ?: fail(400, "emoji required")
        if (r.m.deletedAt != null) fail(400, "message is deleted")
        r.reactions.getOrPut(e) { LinkedHashSet() }.add(uid)
        reactionEvent(c, r, uid, did, e, true)
    }
    DELETE("/conversations/{id}/messages/{seq}/reactions") {
        val c = conv(id(), uid); val r = c.msg(id("seq"), uid)
        val e = q("emoji") ?: fail(400, "emoji required")
        if (r.reactions[e]?.remove(uid) != true) fail(404, "no such reaction")
        reactionEvent(c, r, uid, did, e, false)
    }
    GET("/conversations/{id}/messages/{seq}/reactions/users") {
        val r = conv(id(), uid).msg(id("seq"), uid)
        ReactionUsersResponse(r.reactions[q("emoji") ?: ""]?.map { it.toString() } ?: emptyList()).js()
    }
    POST("/conversations/{id}/messages/{seq}/vote") {
        val c = conv(id(), uid); val r = c.msg(id("seq"), uid)
        if (r.m.type != "poll" || r.m.deletedAt != null) fail(400, "not a poll")
        val opts = o["options"]?.jsonArray?.map { it.jsonPrimitive.int }?.distinct() ?: fail(400, "options required")
        if (opts.any { it !in r.m.pollOptions.indices }) fail(400, "option out of range")
        if (opts.size > 1 && !r.m.pollAllowMultiple) fail(400, "this poll allows one option")
        if (opts.isEmpty()) r.votes.remove(uid) else r.votes[uid] = opts
        push(c.members.keys, "poll_updated", skip = did) { u, d -> view(c, r, u, d)?.js() }
        view(c, r, uid, did)!!.js()
    }
    GET("/conversations/{id}/media") {
        val c = conv(id(), uid); val type = q("type") ?: "image"
        val before = q("before_seq")?.toLongOrNull()?.takeIf { it > 0 } ?: Long.MAX_VALUE
        val lim = (q("limit")?.toIntOrNull() ?: 30).coerceIn(1, 200)
        val all = c.msgs.headMap(before, false).descendingMap().values.mapNotNull { view(c, it, uid, did) }.filter { mediaKind(it) == type }
        MessagesResponse(all.take(lim), all.size > lim).js()
    }
    GET("/conversations/{id}/media/counts") {
        val c = conv(id(), uid)
        val n = c.msgs.values.mapNotNull { view(c, it, uid, 0)?.let(::mediaKind) }.groupingBy { it }.eachCount()
        MediaCounts(n["image"] ?: 0, n["video"] ?: 0, n["audio"] ?: 0, n["file"] ?: 0, n["link"] ?: 0).js()
    }

    POST("/scheduled-messages") {
        val b = o
        val c = conv(b["conv_id"]?.jsonPrimitive?.longOrNull ?: fail(400, "conv_id required"), uid)
        val at = b["scheduled_at_unix"]?.jsonPrimitive?.longOrNull ?: 0
        if (at <= now()) fail(400, "scheduled_at_unix must be in the future")
        val text = b["text"]?.jsonPrimitive?.content ?: ""
        if (text.isBlank()) fail(400, "text required")
        val s = SchedRec(UUID.randomUUID().toString(), c.id, uid, SendMessageRequest(text), at).also { scheduled[it.id] = it }
        ScheduledMessageItem(s.id, c.id, text, iso(at)).js()
    }
    GET("/scheduled-messages") {
        val cid = q("conv_id")?.toLongOrNull()
        ScheduledMessagesResponse(scheduled.values.filter { it.userId == uid && (cid == null || it.convId == cid) }
            .sortedBy { it.at }.map { ScheduledMessageItem(it.id, it.convId, it.req.content, iso(it.at)) }).js()
    }
    DELETE("/scheduled-messages/{id}") {
        val id = call.parameters["id"] ?: ""
        if (scheduled[id]?.userId != uid) fail(404, "scheduled message not found")
        scheduled.remove(id); null
    }
    GET("/messages/search") {
        SearchMessagesResponse(searchMessages(q("q") ?: "", uid, q("conversation_id")?.toLongOrNull(), q("limit")?.toIntOrNull() ?: 50)).js()
    }
    GET("/search") {
        val s = q("q") ?: ""
        SearchResult(searchUsers(s, uid, 20), searchGroups(s), searchMessages(s, uid, null, 50)).js()
    }
}
