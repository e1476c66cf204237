// Stand-in for the app's backend: groups (members, roles, bans, join requests, invite links, audit log) and channels.
package stubserver

import im.hermes.client.model.*
import io.ktor.server.routing.*
import kotlinx.serialization.json.*

internal fun StubServer.audit(g: GroupRec, actor: Long, target: Long?, action: String) {
    g.audit += AuditLogEntry(nid(), actor, target, action, iso(now()))
}

internal fun StubServer.searchGroups(q: String) =
    q.trim().lowercase().takeIf { it.isNotEmpty() }?.let { s -> groups.values.filter { s in it.info.name.lowercase() }.map { groupView(it) } } ?: emptyList()

private fun StubServer.group(id: Long) = groups[id] ?: fail(404, "group not found")
private fun StubServer.member(id: Long, uid: Long) = group(id).also { if (uid !in it.members) fail(403, "not a member of this group") }
private fun StubServer.admin(id: Long, uid: Long) = member(id, uid).also { if (!it.admin(uid)) fail(403, "only an owner or admin can do this") }
private fun StubServer.owner(id: Long, uid: Long) = member(id, uid).also { if (it.info.ownerId != uid) fail(403, "only the owner can do this") }

/** A new epoch of the group's sender keys after its member or device set changed. */
internal fun StubServer.rotate(c: ConvRec, reason: String) {
    if (c.type != 2) return
    c.keyEpoch++; c.rotation = reason
    push(c.members.keys, "group_key_rotation") { _, _ -> obj("conversation_id" to c.id.toString(), "key_epoch" to c.keyEpoch, "rotation_reason" to reason) }
}

private fun StubServer.membersChanged(g: GroupRec, action: String, who: Long, extra: Collection<Long> = emptyList()) =
    push(g.members.keys + extra + who, "group_members_changed") { _, _ ->
        obj("group_id" to g.id, "conv_id" to g.convId, "action" to action, "user_ids" to listOf(who))
    }

private fun StubServer.groupChanged(g: GroupRec) {
    val c = convs[g.convId]!!
    push(g.members.keys, "group_updated") { _, _ -> groupView(g).js() }
    push(g.members.keys, "conversation_updated") { v, _ -> convView(c, v).js() }
}

/** Whether [uid]'s allow_group_invites lets [inviter] add them. */
private fun StubServer.invitable(uid: Long, inviter: Long) =
    users[uid]?.takeIf { !it.deleted }?.let { allowed(it, "allow_group_invites", inviter) && !blocked(uid, inviter) } == true

internal fun StubServer.addMember(g: GroupRec, uid: Long, actor: Long, role: String = "member", quiet: Boolean = false) {
    val c = convs[g.convId]!!
    g.members[uid] = GroupMember(uid, role, 0, iso(now()))
    c.members[uid] = MemberRec(uid)
    if (quiet) return
    audit(g, actor, uid, "group.member_added")
    rotate(c, "member_added")
    membersChanged(g, "added", uid)
    push(listOf(uid), "conversation_updated") { v, _ -> convView(c, v).js() }
    if (g.info.welcomeMessage.isNotBlank()) system(c, uid, g.info.welcomeMessage)
}

/** Takes [uid] out of the group: "left" (ownership passes on), "removed" or "banned". */
internal fun StubServer.removeMember(g: GroupRec, uid: Long, actor: Long, action: String) {
    val c = convs[g.convId]!!
    if (action == "left" && g.info.farewellMessage.isNotBlank()) system(c, uid, g.info.farewellMessage)
    g.members.remove(uid); c.members.remove(uid)
    if (g.members.isEmpty()) { groups.remove(g.id); convs.remove(c.id); return }
    if (g.info.ownerId == uid) {
        val heir = g.members.values.firstOrNull { it.role == "admin" } ?: g.members.values.first()
        g.members[heir.userId] = heir.copy(role = "owner")
        g.info = g.info.copy(ownerId = heir.userId)
        audit(g, uid, heir.userId, "group.owner_transferred")
    }
    audit(g, actor, uid, if (action == "banned") "group.member_banned" else "group.member_removed")
    rotate(c, "member_removed")
    membersChanged(g, action, uid, listOf(uid))
}

private fun StubServer.join(g: GroupRec, uid: Long, message: String?, viaLink: Boolean): JsonElement {
    if (uid in g.bans) fail(403, "you are banned from this group")
    if (uid in g.members) return JoinGroupResult("joined", groupView(g)).js()
    if (g.info.requireJoinApproval) {
        g.requests.firstOrNull { it.userId == uid && it.status == JoinRequestStatus.PENDING }
            ?.let { return JoinGroupResult("already_pending", groupView(g), it).js() }
        val req = GroupJoinRequest(nid(), g.id, g.convId, uid, JoinRequestStatus.PENDING, message, createdAt = iso(now()))
        g.requests += req
        push(g.members.values.filter { it.role != "member" }.map { it.userId }, "join_request") { _, _ -> req.js() }
        return JoinGroupResult("pending", groupView(g), req).js()
    }
    if (viaLink) g.info = g.info.copy(inviteUseCount = g.info.inviteUseCount + 1)
    addMember(g, uid, uid)
    return JoinGroupResult("joined", groupView(g)).js()
}

private fun StubServer.decide(gid: Long, reqId: Long, uid: Long, approve: Boolean): JsonElement? {
    val g = admin(gid, uid)
    val i = g.requests.indexOfFirst { it.id == reqId }.takeIf { it >= 0 } ?: fail(404, "join request not found")
    if (g.requests[i].status != JoinRequestStatus.PENDING) fail(409, "join request already handled")
    val req = g.requests[i].copy(status = if (approve) JoinRequestStatus.APPROVED else JoinRequestStatus.REJECTED, handledBy = uid, handledAt = iso(now()))
    g.requests[i] = req
    if (approve && req.userId !in g.members && req.userId !in g.bans) addMember(g, req.userId, uid)
    push(listOf(req.userId), "join_request_handled") { _, _ -> req.js() }
    return null
}

private fun JsonObject.long(k: String) = this[k]?.jsonPrimitive?.longOrNull ?: fail(400, "$k required")

internal fun StubServer.groupApi(r: Route) = with(r) {
    GET("/groups") { GroupsResponse(groups.values.filter { uid in it.members }.map { groupView(it) }).js() }
    POST("/groups") {
        val b = body<CreateGroupRequest>()
        if (b.name.isBlank()) fail(400, "name required")
        val c = ConvRec(nid(), 2, groupId = nid()).also { convs[it.id] = it }
        val g = GroupRec(c.groupId, c.id, Group(name = b.name.trim(), description = b.description, ownerId = uid, convId = c.id))
        groups[g.id] = g
        addMember(g, uid, uid, "owner", quiet = true)
        b.memberIds.distinct().filter { it != uid && invitable(it, uid) }.forEach { addMember(g, it, uid, quiet = true) }
        system(c, uid, "${name(uid)} created the group")
        push(g.members.keys - uid, "conversation_updated") { v, _ -> convView(c, v).js() }
        groupView(g).js()
    }
    GET("/groups/search") { GroupsResponse(searchGroups(q("q") ?: "")).js() }
    GET("/groups/{id}") { groupView(group(id())).js() }
    PATCH("/groups/{id}") {
        val g = admin(id(), uid); val b = body<UpdateGroupRequest>(); val old = g.info
        b.avatarKey?.takeIf { it.isNotEmpty() }?.let { k -> media[k]?.takeIf { it.owner == uid }?.apply { public = true } ?: fail(400, "unknown avatar key") }
        g.info = old.copy(name = b.name?.trim()?.ifEmpty { null } ?: old.name, description = b.description ?: old.description,
            avatar = b.avatarKey ?: old.avatar, onlyAdminCanAdd = b.onlyAdminCanAdd ?: old.onlyAdminCanAdd,
            requireJoinApproval = b.requireJoinApproval ?: old.requireJoinApproval, slowModeSeconds = b.slowModeSeconds ?: old.slowModeSeconds,
            defaultAutoDestroySeconds = b.defaultAutoDestroySeconds ?: old.defaultAutoDestroySeconds,
            welcomeMessage = b.welcomeMessage ?: old.welcomeMessage, farewellMessage = b.farewellMessage ?: old.farewellMessage)
        val n = g.info
        if (n.name != old.name || n.description != old.description || n.avatar != old.avatar) audit(g, uid, null, "group.info_updated")
        if (n.copy(name = old.name, description = old.description, avatar = old.avatar) != old) audit(g, uid, null, "group.policy_updated")
        groupChanged(g)
        groupView(g).js()
    }
    DELETE("/groups/{id}") {
        val g = owner(id(), uid)
        push(g.members.keys, "group_disbanded") { _, _ -> obj("group_id" to g.id, "conv_id" to g.convId) }
        groups.remove(g.id); convs.remove(g.convId); null
    }
    GET("/groups/{id}/members") {
        val g = member(id(), uid)
        obj("members" to g.members.values.map { it.copy(profile = profile(it.userId, uid)).js() })
    }
    POST("/groups/{id}/members") {
        val g = member(id(), uid); val t = o.long("user_id")
        if (g.info.onlyAdminCanAdd && !g.admin(uid)) fail(403, "only admins can add members")
        user(t)
        if (t in g.members) fail(409, "already a member")
        if (t in g.bans) fail(403, "this user is banned from the group")
        if (!invitable(t, uid)) fail(403, "this user does not accept group invites")
        addMember(g, t, uid); null
    }
    DELETE("/groups/{id}/members/{userId}") {
        val g = member(id(), uid); val t = id("userId")
        val role = g.members[t]?.role ?: fail(404, "not a member")
        if (t == uid) removeMember(g, uid, uid, "left")
        else {
            if (!g.admin(uid) || role == "owner" || (role == "admin" && g.info.ownerId != uid)) fail(403, "you cannot remove this member")
            removeMember(g, t, uid, "removed")
        }
        null
    }
    PUT("/groups/{id}/members/{userId}/role") {
        val g = owner(id(), uid); val t = id("userId")
        val m = g.members[t] ?: fail(404, "not a member")
        val role = body<SetRoleRequest>().role
        if (t == uid) fail(400, "cannot change your own role")
        when (role) {
            "owner" -> {
                g.members[t] = m.copy(role = "owner"); g.members[uid] = g.members[uid]!!.copy(role = "admin")
                g.info = g.info.copy(ownerId = t); audit(g, uid, t, "group.owner_transferred"); groupChanged(g)
            }
            "admin", "member" -> { g.members[t] = m.copy(role = role, adminPerms = if (role == "admin") m.adminPerms else 0); audit(g, uid, t, "group.member_role_updated") }
            else -> fail(400, "role must be owner, admin or member")
        }
        membersChanged(g, "role_updated", t); null
    }
    PUT("/groups/{id}/members/{userId}/perms") {
        val g = owner(id(), uid); val t = id("userId")
        val m = g.members[t] ?: fail(404, "not a member")
        if (m.role != "admin") fail(400, "only admins have permissions")
        g.members[t] = m.copy(adminPerms = o["admin_perms"]?.jsonPrimitive?.intOrNull ?: fail(400, "admin_perms required"))
        audit(g, uid, t, "group.member_role_updated"); null
    }
    GET("/groups/{id}/bans") { obj("bans" to admin(id(), uid).bans.values.map { it.js() }) }
    POST("/groups/{id}/bans") {
        val g = admin(id(), uid); val b = o; val t = b.long("user_id")
        user(t)
        val role = g.members[t]?.role
        if (t == uid || role == "owner" || (role == "admin" && g.info.ownerId != uid)) fail(403, "you cannot ban this member")
        if (t in g.bans) fail(409, "already banned")
        g.bans[t] = GroupBan(t, uid, b["reason"]?.jsonPrimitive?.contentOrNull, iso(now()))
        if (role != null) removeMember(g, t, uid, "banned") else audit(g, uid, t, "group.member_banned")
        null
    }
    DELETE("/groups/{id}/bans/{userId}") {
        val g = admin(id(), uid); val t = id("userId")
        g.bans.remove(t) ?: fail(404, "not banned")
        audit(g, uid, t, "group.member_unbanned"); null
    }
    POST("/groups/{id}/invite-link") {
        val g = member(id(), uid)
        if (g.info.onlyAdminCanAdd && !g.admin(uid)) fail(403, "only admins can invite")
        val b = body<GenerateInviteRequest>()
        g.inviteToken = rnd(12); g.inviteExp = if (b.expiresInSeconds > 0) now() + b.expiresInSeconds else 0
        g.info = g.info.copy(inviteMaxUses = b.maxUses.coerceAtLeast(0), inviteUseCount = 0)
        audit(g, uid, null, "group.invite_link_updated")
        InviteLinkResponse(groupView(g).inviteLink).js()
    }
    POST("/groups/join") {
        val link = o["link"]?.jsonPrimitive?.content?.trim() ?: fail(400, "link required")
        val token = link.substringAfterLast("/join/").substringBefore('?').substringBefore('#').trim()
        val g = groups.values.firstOrNull { token.isNotEmpty() && it.inviteToken == token } ?: fail(404, "invalid invite link")
        if (uid !in g.members && ((g.inviteExp in 1 until now()) || (g.info.inviteMaxUses > 0 && g.info.inviteUseCount >= g.info.inviteMaxUses)))
            fail(410, "invite link expired")
        join(g, uid, null, true)
    }
    POST("/groups/{id}/join-requests") { join(group(id()), uid, o["message"]?.jsonPrimitive?.contentOrNull, false) }
    GET("/groups/{id}/join-requests") {
        val st = q("status")?.toIntOrNull()
        GroupJoinRequestsResponse(admin(id(), uid).requests.filter { st == null || it.status == st }).js()
    }
    POST("/groups/{id}/join-requests/{reqId}/approve") { decide(id(), id("reqId"), uid, true) }
    POST("/groups/{id}/join-requests/{reqId}/reject") { decide(id(), id("reqId"), uid, false) }
    GET("/groups/{id}/audit-log") { AuditLogResponse(admin(id(), uid).audit.reversed()).js() }

    POST("/channels") {
        val b = body<CreateChannelRequest>()
        if (b.name.isBlank()) fail(400, "name required")
        val c = ConvRec(nid(), 3, channelId = nid()).also { convs[it.id] = it }
        c.members[uid] = MemberRec(uid)
        val ch = ChannelRec(c.channelId, c.id, Channel(c.channelId, b.name.trim(), b.description, uid, 0, c.id)).also { channels[it.id] = it }
        channelView(ch).js()
    }
    GET("/channels/{id}") { channelView(channels[id()] ?: fail(404, "channel not found")).js() }
    POST("/channels/{id}/subscription") {
        val ch = channels[id()] ?: fail(404, "channel not found"); val c = convs[ch.convId]!!
        if (uid !in c.members) { c.members[uid] = MemberRec(uid); push(listOf(uid), "conversation_updated") { v, _ -> convView(c, v).js() } }
        channelView(ch).js()
    }
    DELETE("/channels/{id}/subscription") {
        val ch = channels[id()] ?: fail(404, "channel not found")
        if (ch.info.ownerId == uid) fail(400, "the owner cannot unsubscribe")
        convs[ch.convId]!!.members.remove(uid) ?: fail(404, "not subscribed")
        null
    }
    POST("/channels/{id}/messages") {
        val ch = channels[id()] ?: fail(404, "channel not found")
        val b = body<PublishMessageRequest>()
        send(convs[ch.convId]!!, uid, did, SendMessageRequest(b.content, b.type), JsonObject(emptyMap()), this)
    }
}
