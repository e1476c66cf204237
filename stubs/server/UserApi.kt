// Stand-in for the app's backend: profiles, account, devices, settings, presence, push tokens, reports, announcements, contacts, blocks.
package stubserver

import im.hermes.client.model.*
import io.ktor.server.routing.*
import kotlinx.serialization.json.*

private fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

private fun StubServer.contactView(c: ContactRec, viewer: Long) =
    Contact(c.id, c.owner, c.contact, c.alias, c.favorite, profile(c.contact, viewer)).js()

private fun StubServer.myContact(owner: Long, other: Long) = contacts[owner to other] ?: fail(404, "not a contact")

/** Users whose profile matches [q]: "@x" a username prefix, digits an id or phone, else a name part. */
internal fun StubServer.searchUsers(q: String, viewer: Long, limit: Int): List<UserProfile> {
    val s = q.trim().lowercase()
    if (s.isEmpty()) return emptyList()
    return users.values.filter { u ->
        !u.deleted && u.id != viewer && (u.settings["allow_search"] as? JsonPrimitive)?.let { it.booleanOrNull == false || it.intOrNull == 2 } != true &&
            when {
                s.startsWith("@") -> u.username.lowercase().startsWith(s.drop(1))
                s.all { it.isDigit() || it == '+' } -> u.id.toString() == s || u.phone == s
                else -> s in u.displayName.lowercase() || s in u.username.lowercase()
            }
    }.take(limit).map { profile(it.id, viewer) }
}

internal fun StubServer.userApi(r: Route) = with(r) {
    GET("/users/me") { profile(uid, uid).js() }
    PATCH("/users/me") {
        val b = o; val u = users[uid]!!
        b.str("display_name")?.let { u.displayName = it.trim() }
        b.str("bio")?.let { u.bio = it }
        b.str("username")?.trim()?.let { n ->
            if (n.isNotEmpty() && !Regex("[A-Za-z0-9_]{3,32}").matches(n)) fail(400, "username must be 3-32 letters, digits or _")
            if (n.isNotEmpty() && users.values.any { it.id != uid && !it.deleted && it.username.equals(n, true) }) fail(409, "username already taken")
            u.username = n
        }
        b.str("avatar")?.let { k ->
            if (k.isNotEmpty()) media[k]?.takeIf { it.owner == uid }?.apply { public = true } ?: fail(400, "unknown avatar key")
            u.avatarKey = k
        }
        profile(uid, uid).js()
    }
    DELETE("/users/me") {
        users[uid]!!.deleted = true
        devices.values.filter { it.userId == uid && !it.revoked }.forEach { revoke(it, "account_deleted") }
        null
    }
    GET("/users/me/export") {
        DataExport(iso(now()), profile(uid, uid).js(),
            JsonArray(convs.values.filter { uid in it.members }.flatMap { c ->
                c.msgs.values.filter { it.m.senderId == uid }.mapNotNull { view(c, it, uid, did)?.js() } }),
            JsonArray(contacts.values.filter { it.owner == uid }.map { contactView(it, uid) }),
            JsonArray(groups.values.filter { uid in it.members }.map { groupView(it).js() })).js()
    }
    GET("/users/search") { SearchUsersResponse(searchUsers(q("q") ?: "", uid, q("limit")?.toIntOrNull() ?: 20)).js() }
    GET("/users/{id}") { user(id()); profile(id(), uid).js() }
    GET("/users/{id}/common-groups") {
        val other = id()
        CommonGroupsResponse(groups.values.filter { uid in it.members && other in it.members }.map { groupView(it) }).js()
    }

    GET("/devices") {
        obj("devices" to devices.values.filter { it.userId == uid && !it.revoked }.map {
            Device(it.id.toString(), it.name, it.platform, it.platform, it.appVersion, it.method, it.region, iso(it.lastActive)).js()
        })
    }
    DELETE("/devices/{deviceId}") {
        val d = devices[id("deviceId")]?.takeIf { it.userId == uid && !it.revoked } ?: fail(404, "device not found")
        revoke(d, "kicked"); null
    }

    GET("/settings") { settingsView(users[uid]!!) }
    PATCH("/settings") {
        val u = users[uid]!!
        o.forEach { (k, v) -> if (v !is JsonNull) u.settings[k] = v }
        settingsView(u)
    }

    GET("/presence/{userId}") { presence(id("userId"), uid).js() }
    POST("/presence/batch") {
        val ids = o["user_ids"]?.jsonArray?.mapNotNull { it.jsonPrimitive.longOrNull } ?: emptyList()
        obj("presences" to ids.map { presence(it, uid).js() })
    }
    POST("/push/tokens") { body<RegisterPushTokenRequest>().let { users[uid]!!.pushTokens[it.token] = it.platform }; null }
    DELETE("/push/tokens/{token}") { users[uid]!!.pushTokens.remove(call.parameters["token"]); null }
    POST("/reports") {
        val b = body<ReportRequest>()
        if (b.targetType.isBlank() || b.targetId.isBlank()) fail(400, "target_type and target_id required")
        reports += uid to b
        status = 201; obj("ok" to true, "id" to reports.size)
    }
    GET("/announcements") {
        obj("announcements" to announcements.sortedWith(compareByDescending<Announcement> { it.pinned }.thenByDescending { it.id }).map { it.js() })
    }
    POST("/admin/announcements", false) {
        if (call.request.headers["X-Admin-Token"] != adminToken) fail(403, "admin token required")
        val b = o
        val a = Announcement(nid(), b.str("title") ?: "", b.str("content") ?: "", b["pinned"]?.jsonPrimitive?.booleanOrNull ?: false, iso(now()))
        announcements += a; a.js()
    }
    GET("/dev/codes", false) {
        val t = q("target") ?: ""
        obj("code" to ((codes["phone:$t"] ?: codes["email:${t.lowercase()}"])?.code ?: fail(404, "no code for $t")))
    }

    GET("/contacts") {
        val all = contacts.values.filter { it.owner == uid && users[it.contact]?.deleted == false }
            .sortedWith(compareByDescending<ContactRec> { it.favorite }.thenBy { it.id })
        val off = q("offset")?.toIntOrNull() ?: 0; val lim = q("limit")?.toIntOrNull() ?: 100
        obj("contacts" to all.drop(off).take(lim).map { contactView(it, uid) }, "has_more" to (all.size > off + lim))
    }
    POST("/contacts") {
        val t = body<AddContactRequest>().targetId
        if (t == uid) fail(400, "cannot add yourself")
        val target = user(t)
        if ((uid to t) in contacts) fail(409, "already a contact")
        if (blocked(t, uid)) fail(403, "blocked")
        if (!allowed(target, "allow_add_contact", uid)) fail(403, "this user does not accept contact requests")
        val c = ContactRec(nid(), uid, t).also { contacts[uid to t] = it }
        push(listOf(t), "contact_added") { v, _ -> IncomingContact(uid, iso(c.createdAt), profile(uid, v)).js() }
        contactView(c, uid)
    }
    DELETE("/contacts/{userId}") { myContact(uid, id("userId")); contacts.remove(uid to id("userId")); null }
    PUT("/contacts/{userId}/favorite") {
        val c = myContact(uid, id("userId"))
        c.favorite = o["is_favorite"]?.jsonPrimitive?.booleanOrNull ?: fail(400, "is_favorite required")
        contactView(c, uid)
    }
    PUT("/contacts/{userId}/alias") { myContact(uid, id("userId")).also { it.alias = o.str("alias")?.trim() ?: "" }.let { contactView(it, uid) } }
    GET("/contacts/incoming") {
        val inc = contacts.values.filter { it.contact == uid && (uid to it.owner) !in contacts && !blocked(uid, it.owner) && users[it.owner]?.deleted == false }
        IncomingContactsResponse(inc.map { IncomingContact(it.owner, iso(it.createdAt), profile(it.owner, uid)) }).js()
    }

    GET("/blocks") {
        BlockListResponse(blocks.filter { it.key.first == uid }.map { (k, at) -> BlockEntry(k.first.toString(), k.second.toString(), iso(at)) }).js()
    }
    POST("/blocks") {
        val t = o["target_id"]?.jsonPrimitive?.longOrNull ?: fail(400, "target_id required")
        user(t)
        if (t == uid) fail(400, "cannot block yourself")
        if (blocked(uid, t)) fail(409, "already blocked")
        blocks[uid to t] = now(); null
    }
    DELETE("/blocks/{userId}") { blocks.remove(uid to id("userId")) ?: fail(404, "not blocked"); null }
}
