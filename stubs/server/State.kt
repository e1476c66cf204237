// Stand-in for the app's backend: the records the replacement server keeps and the views it renders from them.
package stubserver

import im.hermes.client.model.*
import kotlinx.serialization.json.*
import java.security.PublicKey
import java.util.TreeMap

internal data class UserRec(
    val id: Long, var phone: String = "", var email: String = "", var sub: String = "",
    var username: String = "", var displayName: String = "", var bio: String = "", var avatarKey: String = "",
    val createdAt: Long = now(), var lastSeen: Long = 0, val settings: MutableMap<String, JsonElement> = mutableMapOf(),
    var totpSecret: String = "", var totpPending: String = "", val passkeys: MutableList<PasskeyRec> = mutableListOf(),
    var staticKey: String = "", var deleted: Boolean = false,
    var evSeq: Long = 0, val events: ArrayDeque<Pair<Long, WsSyncEvent>> = ArrayDeque(),
    var keyBackup: KeyBackup? = null, var msgBackup: JsonObject? = null, var msgBackupVersion: Long = 0,
    var pinLeft: Int = 5, val pushTokens: MutableMap<String, String> = mutableMapOf(),
) {
    fun setting(k: String) = (settings[k] as? JsonPrimitive)?.intOrNull ?: 0
    val account get() = email.ifEmpty { phone.ifEmpty { username.ifEmpty { "user$id" } } }
}

internal data class DeviceRec(
    val id: Long, val userId: Long, var name: String, var platform: String, val hardwareKey: String,
    var appVersion: String, var region: String, var method: String, var lastActive: Long = now(), var revoked: Boolean = false,
    var identity: E2EEIdentityKey? = null, var spk: E2EESignedPreKey? = null,
    val otks: LinkedHashMap<Long, E2EEOneTimeKey> = LinkedHashMap(),
)

internal data class TokenRec(val userId: Long, val deviceId: Long, val exp: Long, val refresh: Boolean)
internal data class CodeRec(val code: String, val exp: Long, val sentAt: Long, var tries: Int = 0)
internal data class LoginDraft(val userId: Long, val isNew: Boolean, val deviceName: String, val platform: String,
                               val hardwareKey: String, val method: String, val appVersion: String, val region: String)
internal data class ChallengeRec(val draft: LoginDraft, val factors: List<String>, val exp: Long, var tries: Int = 0)
internal data class PasskeyRec(val id: Long, val name: String, val credId: String, val key: PublicKey,
                               var signCount: Long, val createdAt: Long, var lastUsed: Long = 0)
internal data class WebAuthnRec(val userId: Long, val challenge: String, val exp: Long)
internal data class ContactRec(val id: Long, val owner: Long, val contact: Long, var alias: String = "",
                               var favorite: Boolean = false, val createdAt: Long = now())

internal data class MemberRec(val userId: Long, var lastRead: Long = 0, var muted: Boolean = false, var pinned: Boolean = false,
                              var hidden: Boolean = false, var clearedTo: Long = 0, var lastSent: Long = 0)
internal data class MsgRec(var m: Message, val clientMsgId: String? = null, val hiddenFor: MutableSet<Long> = mutableSetOf(),
                           val reactions: LinkedHashMap<String, LinkedHashSet<Long>> = LinkedHashMap(),
                           val votes: LinkedHashMap<Long, List<Int>> = LinkedHashMap(), var destroyAt: Long = 0)
/** A conversation: type 1 direct, 2 group, 3 channel; messages by seq. */
internal data class ConvRec(
    val id: Long, val type: Int, val groupId: Long = 0, val channelId: Long = 0, var seq: Long = 0, var lastMsgAt: Long = now(),
    val pins: MutableList<Long> = mutableListOf(), val members: LinkedHashMap<Long, MemberRec> = LinkedHashMap(),
    val msgs: TreeMap<Long, MsgRec> = TreeMap(), var keyEpoch: Long = 1, var rotation: String = "",
    val senderKeys: MutableList<GroupSenderKeyEnvelope> = mutableListOf(), val keyUploads: MutableMap<Long, Long> = mutableMapOf(),
)
/** A group: [info] holds its name and policies; the rest is membership. */
internal data class GroupRec(
    val id: Long, val convId: Long, var info: Group, val members: LinkedHashMap<Long, GroupMember> = LinkedHashMap(),
    val bans: LinkedHashMap<Long, GroupBan> = LinkedHashMap(), val requests: MutableList<GroupJoinRequest> = mutableListOf(),
    val audit: MutableList<AuditLogEntry> = mutableListOf(), var inviteToken: String = "", var inviteExp: Long = 0,
) {
    fun admin(uid: Long) = members[uid]?.role.let { it == "owner" || it == "admin" }
}
internal data class ChannelRec(val id: Long, val convId: Long, val info: Channel)
internal data class MediaRec(val key: String, val bytes: ByteArray, val type: String, val name: String, val owner: Long,
                             val width: Int = 0, val height: Int = 0, var public: Boolean = false)
internal data class UploadRec(val id: String, val key: String, val name: String, val type: String, val owner: Long,
                              val parts: TreeMap<Int, Pair<ByteArray, String>> = TreeMap())
/** A call; status 0 ringing, 1 ongoing, 2 ended, 3 rejected, 4 missed or cancelled. */
internal data class CallRec(
    val id: Long, val convId: Long, val callerId: Long, val calleeId: Long, val type: Int, val group: Boolean,
    var status: Int = 0, val startedAt: Long = now(), var acceptedAt: Long = 0, var endedAt: Long = 0, var recordSeq: Long = 0,
    val joined: LinkedHashMap<Long, Long> = LinkedHashMap(),
)
internal data class SchedRec(val id: String, val convId: Long, val userId: Long, val req: SendMessageRequest, val at: Long)

internal fun StubServer.user(id: Long) = users[id]?.takeIf { !it.deleted } ?: fail(404, "user not found")
internal fun StubServer.isContact(owner: Long, other: Long) = (owner to other) in contacts
internal fun StubServer.blocked(blocker: Long, other: Long) = (blocker to other) in blocks
internal fun StubServer.publicUrl(key: String) = if (key.isEmpty()) "" else "$base/files/public/$key"

/** Whether [viewer] passes [owner]'s privacy scope setting [key] (0 everyone, 1 contacts only, 2 nobody). */
internal fun StubServer.allowed(owner: UserRec, key: String, viewer: Long) =
    owner.id == viewer || when (owner.setting(key)) { 0 -> true; 1 -> isContact(owner.id, viewer); else -> false }

/** [uid]'s profile as [viewer] sees it: phone only for contacts, avatar and last seen by privacy settings. */
internal fun StubServer.profile(uid: Long, viewer: Long): UserProfile {
    val u = users[uid]?.takeIf { !it.deleted } ?: return UserProfile(id = uid)
    val avatar = if (allowed(u, "avatar_visibility", viewer)) u.avatarKey else ""
    return UserProfile(uid, u.displayName, u.username, if (uid == viewer || isContact(uid, viewer)) u.phone else "",
        avatar, publicUrl(avatar), u.bio, if (allowed(u, "last_seen_visibility", viewer) && u.lastSeen > 0) iso(u.lastSeen) else "",
        uid != viewer && isContact(uid, viewer))
}

internal fun StubServer.presence(uid: Long, viewer: Long): PresenceInfo {
    val u = users[uid]?.takeIf { !it.deleted && allowed(it, "last_seen_visibility", viewer) } ?: return PresenceInfo(uid)
    return PresenceInfo(uid, online(uid), if (u.lastSeen > 0) iso(u.lastSeen) else "")
}

/** A message as device ([uid], [did]) sees it; null when hidden or cleared for that user. */
internal fun view(c: ConvRec, r: MsgRec, uid: Long, did: Long): Message? {
    val m = r.m
    if (uid in r.hiddenFor || m.seq <= (c.members[uid]?.clearedTo ?: 0)) return null
    if (m.deletedAt != null) return Message(m.id, m.convId, m.senderId, type = m.type, createdAt = m.createdAt, seq = m.seq,
        deletedAt = m.deletedAt, deleteScope = "all")
    return m.copy(
        envelopes = m.envelopes.filter { it.userId == uid && it.deviceId == did },
        reactions = r.reactions.filter { it.value.isNotEmpty() }.map { (e, who) -> ReactionAggregate(e, who.size.toLong(), uid in who) },
        pollVoteCounts = if (m.type == "poll") m.pollOptions.indices.map { i -> r.votes.values.count { i in it } } else emptyList(),
        pollVoterCount = r.votes.size,
        pollVotes = r.votes.filter { !m.pollAnonymous || it.key == uid }.mapKeys { it.key.toString() },
    )
}

private val LABELS = mapOf("image" to "[Image]", "video" to "[Video]", "file" to "[File]", "audio" to "[Voice]",
    "album" to "[Album]", "contact" to "[Contact]", "call" to "[Call]")
internal fun preview(m: Message) = when {
    m.deletedAt != null || m.e2ee -> ""
    m.type == "poll" -> "[Poll] ${m.content}"
    else -> LABELS[m.type] ?: m.content
}

internal fun ConvRec.peer(uid: Long) = if (type == 1) members.keys.firstOrNull { it != uid } ?: 0 else 0

/** The conversation as member [uid] sees it. */
internal fun StubServer.convView(c: ConvRec, uid: Long): Conversation {
    val me = c.members[uid] ?: MemberRec(uid)
    val visible = c.msgs.values.mapNotNull { view(c, it, uid, 0) }
    val last = visible.lastOrNull()
    val others = c.members.values.filter { it.userId != uid }
    val peer = c.peer(uid)
    val (name, avatar) = when (c.type) {
        1 -> profile(peer, uid).let { it.displayName to it.avatarUrl }
        2 -> groups[c.groupId]?.info.let { (it?.name ?: "") to publicUrl(it?.avatar ?: "") }
        else -> (channels[c.channelId]?.info?.name ?: "") to ""
    }
    return Conversation(c.id, name, c.type, iso(c.lastMsgAt),
        visible.count { it.senderId != uid && it.seq > me.lastRead && it.deletedAt == null && it.type != "system" },
        last?.let(::preview) ?: "", me.pinned, me.muted, others.maxOfOrNull { it.lastRead } ?: 0, avatar,
        last?.let { profile(it.senderId, uid).avatarUrl } ?: "", peer, c.pins.lastOrNull() ?: 0, c.pins.toList())
}

internal fun StubServer.groupView(g: GroupRec) = g.info.copy(id = g.id,
    avatarUrl = publicUrl(g.info.avatar), memberCount = g.members.size,
    inviteLink = if (g.inviteToken.isEmpty()) "" else "https://invite.example/join/${g.inviteToken}",
    inviteExpiresAt = if (g.inviteExp > 0) iso(g.inviteExp) else null)

internal fun StubServer.channelView(ch: ChannelRec) =
    ch.info.copy(subscriberCount = (convs[ch.convId]?.members?.size ?: 1) - 1)

internal fun StubServer.settingsView(u: UserRec) = JsonObject(UserSetting().js().jsonObject + u.settings)
