/*
 * Wraps the server's REST endpoints in suspend functions that each return a Result. Every endpoint
 * method goes through the private call helper, either directly or via get, post, patch, list,
 * login and upload. That helper picks the bearer token (an explicit one, else the session's),
 * sends a JSON or multipart body and turns a non-2xx answer into a failure. An HttpSend
 * interceptor installed at construction watches for 401 answers and asks refreshed for a new
 * token. refreshed runs one refresh at a time under a mutex and shares accessToken, owner and
 * replaced with setSession, so calls that pass no token should come after setSession.
 */
package im.hermes.client.network

import im.hermes.client.model.*
import im.hermes.client.platformAppVersion
import im.hermes.client.platformDeviceKey
import im.hermes.client.platformDeviceName
import im.hermes.client.platformDeviceRegion
import im.hermes.client.platformName
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import java.io.IOException

/** Marks a route that takes no session: no Authorization header and no refresh on 401. */
private const val NO_AUTH = ""

/**
 * REST client of the server's /api/v1. Every call returns a Result; a non-2xx answer fails with
 * "HTTP <status>: <body>". Calls without a token run under the session set by [setSession]. A 401
 * on the session's token refreshes it once (the refresh token comes from [refreshTokenProvider])
 * and retries; any other token passed in (an older login lineage's) is never swapped for it.
 */
class HermesApi(
    val baseUrl: String,
    private val refreshTokenProvider: (Any) -> String? = RefreshTokenProvider,
    private val onSessionRevoked: suspend (Any?, String, Boolean) -> Unit = SessionRevokedHandler,
    private val onTokensRefreshed: suspend (Any?, String, String, String) -> Unit = TokensRefreshedHandler,
) {
    /**
     * Base of every route; trimEnd drops trailing slashes, so both "x" and "x/" give "x/api/v1",
     * and each path passed to call supplies its own leading slash.
     */
    private val root = baseUrl.trimEnd('/') + "/api/v1"
    /**
     * Shared by ContentNegotiation, enc, list and the album encoder: unknown response keys are
     * ignored, non-null default values are written into request bodies, and explicitNulls = false
     * leaves null properties out of encoded bodies, which is how request classes with null fields
     * send only the fields that are set.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true; explicitNulls = false }
    /**
     * The API client; its requests pass through the 401 interceptor added in init, while
     * mediaClient below has no such interceptor.
     */
    private val http = HttpClient(Android) {
        install(ContentNegotiation) { json(json) }
        // Installed with no default limits; it lets single requests, such as file and video
        // uploads, set their own limits through timeout().
        install(HttpTimeout)
        install(Logging) { logger = KtorLogger(); level = LogLevel.INFO }
    }

    /** Fetches absolute media and avatar URLs: no base URL, no Authorization header. */
    val mediaClient: HttpClient = HttpClient(Android) {
        // No ContentNegotiation and no refresh interceptor here, so responses are not JSON-decoded
        // for the caller and a 401 is returned as is.
        install(Logging) { logger = MediaKtorLogger(); level = LogLevel.INFO }
    }

    @Volatile var accessToken: String? = null
        private set
    /**
     * Opaque handle of the session's owner; handed to refreshTokenProvider and to both callbacks,
     * and compared by identity in refreshed to detect a session change during a refresh.
     */
    @Volatile private var owner: Any? = null
    // The token the current one replaced, so requests that failed on it retry with the new one.
    @Volatile private var replaced: String? = null
    /**
     * Makes refreshed run one caller at a time, so concurrent 401s on the same token lead to a
     * single refresh request, not one each.
     */
    private val refreshLock = Mutex()

    /** Sets the access token (and its session owner) of calls made without a token; null clears it. */
    fun setSession(accessToken: String?, owner: Any?) {
        // Clearing replaced means a request that still fails on the previous session's token can
        // never pick up the new session's token.
        this.accessToken = accessToken; this.owner = owner; replaced = null
    }

    // ---- auth & account ----
    suspend fun sendCode(phone: String) = post<Unit>("/auth/send-code", NO_AUTH, enc(SendCodeRequest(phone)))
    suspend fun sendEmailCode(email: String) = post<Unit>("/auth/email/send-code", NO_AUTH, enc(SendEmailCodeRequest(email)))
    /**
     * login sends NO_AUTH, so no bearer header goes out even while a session exists, and a failed
     * login is never refreshed.
     */
    suspend fun verify(phone: String, code: String) =
        login("/auth/verify", enc(VerifyRequest(phone, code, platformDeviceName(), platformName(), platformDeviceKey())))
    suspend fun verifyEmail(email: String, code: String) =
        login("/auth/email/verify", enc(VerifyEmailRequest(email, code, platformDeviceName(), platformName(), platformDeviceKey())))
    /**
     * Second step of a TOTP-protected login: posted without a session and without the version and
     * region headers that login adds.
     */
    suspend fun verifyTOTPLogin(challengeToken: String, code: String) =
        post<AuthResponse>("/auth/2fa/totp/verify", NO_AUTH, enc(TOTPVerifyLoginRequest(challengeToken, code)))
    suspend fun firebaseCallback(idToken: String) =
        login("/auth/firebase", enc(FirebaseCallbackRequest(idToken, platformDeviceName(), platformName(), platformDeviceKey())))
    suspend fun testLogin(email: String) =
        login("/auth/test-login", enc(TestLoginRequest(email, platformDeviceName(), platformName(), platformDeviceKey())))
    /**
     * Goes through call with NO_AUTH, so this request carries no bearer and never triggers the
     * interceptor; refreshed builds its own refresh request instead of using this one.
     */
    suspend fun refresh(refreshToken: String) = post<AuthResponse>("/auth/refresh", NO_AUTH, enc(RefreshRequest(refreshToken)))
    /**
     * A null token falls back to the session token in call, so logout() with no argument sends the
     * current session's token.
     */
    suspend fun logout(token: String? = null) = post<Unit>("/auth/logout", token)
    suspend fun logoutAll(token: String? = null) = post<Unit>("/auth/logout-all", token)
    suspend fun getPublicConfig() = get<PublicAppConfig>("/config/public", NO_AUTH)
    suspend fun getClientConfig(token: String? = null) = get<ClientConfig>("/config/client", token)
    suspend fun getTOTPStatus(token: String? = null) = get<TOTPStatus>("/auth/2fa/totp/status", token)
    suspend fun setupTOTP(token: String? = null) = post<TOTPSetupResult>("/auth/2fa/totp/setup", token)
    /**
     * Same request as setupTOTP under a second name; confirmTOTPSetup below pairs with confirmTOTP
     * the same way.
     */
    suspend fun beginTOTPSetup(token: String? = null) = setupTOTP(token)
    suspend fun confirmTOTP(code: String, token: String? = null) = post<Unit>("/auth/2fa/totp/confirm", token, enc(TOTPCodeRequest(code)))
    suspend fun confirmTOTPSetup(code: String, token: String? = null) = confirmTOTP(code, token)
    suspend fun disableTOTP(code: String, token: String? = null) = post<Unit>("/auth/2fa/totp/disable", token, enc(TOTPCodeRequest(code)))
    /**
     * list reads the array under "passkeys" from the response object; a missing key gives an empty
     * list rather than a failure.
     */
    suspend fun getPasskeys(token: String? = null) = list<Passkey>("/auth/2fa/passkey", "passkeys", token)
    suspend fun deletePasskey(id: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/auth/2fa/passkey/$id", token)

    // ---- users, devices, settings, presence ----
    suspend fun getMe(token: String? = null) = get<UserProfile>("/users/me", token)
    /** Null leaves a field unchanged; [avatarUrl] carries the uploaded avatar's media key. */
    suspend fun updateProfile(displayName: String? = null, bio: String? = null, username: String? = null, avatarUrl: String? = null, token: String? = null) =
        patch<UserProfile>("/users/me", token, obj("display_name" to displayName, "bio" to bio, "username" to username, "avatar" to avatarUrl))
    suspend fun deleteAccount(token: String? = null) = call<Unit>(HttpMethod.Delete, "/users/me", token)
    suspend fun getPublicProfile(userId: Long, token: String? = null) = get<UserProfile>("/users/$userId", token)
    suspend fun getCommonGroups(userId: Long, token: String? = null) = get<CommonGroupsResponse>("/users/$userId/common-groups", token)
    /**
     * map unwraps the response wrapper, so a success carries the user list itself and a failure
     * passes through unchanged.
     */
    suspend fun searchUsers(query: String, limit: Int = 20, token: String? = null) =
        get<SearchUsersResponse>("/users/search", token) { parameter("q", query); parameter("limit", limit) }.map { it.users }
    /**
     * Devices come from the "devices" key; deviceId stays a string, so kickDevice puts it into the
     * path exactly as given.
     */
    suspend fun getDevices(token: String? = null) = list<Device>("/devices", "devices", token)
    suspend fun kickDevice(deviceId: String, token: String? = null) = call<Unit>(HttpMethod.Delete, "/devices/$deviceId", token)
    suspend fun getSettings(token: String? = null) = get<UserSetting>("/settings", token)
    suspend fun updateSettings(request: UpdateSettingRequest, token: String? = null) = patch<UserSetting>("/settings", token, enc(request))
    suspend fun getPresence(userId: Long, token: String? = null) = get<PresenceInfo>("/presence/$userId", token)
    /**
     * obj turns the id list into a JSON array of numbers, e.g. listOf(3L, 7L) gives
     * {"user_ids":[3,7]}.
     */
    suspend fun getBatchPresence(ids: List<Long>, token: String? = null) = post<PresenceBatchResponse>("/presence/batch", token, obj("user_ids" to ids))
    suspend fun registerPushToken(pushToken: String, platform: String, token: String? = null) =
        post<Unit>("/push/tokens", token, enc(RegisterPushTokenRequest(pushToken, platform)))
    suspend fun reportContent(targetType: String, targetId: Long, token: String? = null) =
        post<Unit>("/reports", token, enc(ReportRequest(targetType, targetId.toString())))
    suspend fun getAnnouncements(token: String? = null) = list<Announcement>("/announcements", "announcements", token)

    // ---- contacts & blocks ----
    suspend fun getContacts(token: String? = null) = get<ContactsResponse>("/contacts", token)
    suspend fun getIncomingContacts(token: String? = null) = get<IncomingContactsResponse>("/contacts/incoming", token)
    suspend fun addContact(userId: Long, token: String? = null) = post<Unit>("/contacts", token, enc(AddContactRequest(userId)))
    suspend fun removeContact(userId: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/contacts/$userId", token)
    /**
     * obj keeps the Boolean as a JSON boolean, giving {"is_favorite":true} or
     * {"is_favorite":false}.
     */
    suspend fun setFavorite(contactId: Long, favorite: Boolean, token: String? = null) =
        call<Unit>(HttpMethod.Put, "/contacts/$contactId/favorite", token, obj("is_favorite" to favorite))
    suspend fun setContactAlias(userId: Long, alias: String, token: String? = null) =
        call<Unit>(HttpMethod.Put, "/contacts/$userId/alias", token, obj("alias" to alias))
    suspend fun getBlockList(token: String? = null) = get<BlockListResponse>("/blocks", token)
    suspend fun blockUser(userId: Long, token: String? = null) = post<Unit>("/blocks", token, obj("target_id" to userId))
    suspend fun unblockUser(userId: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/blocks/$userId", token)

    // ---- conversations & messages ----
    suspend fun getConversations(limit: Int = 100, offset: Int = 0, token: String? = null) =
        get<ConversationsResponse>("/conversations", token) { parameter("limit", limit); parameter("offset", offset) }
    /** Opens (or finds) the direct conversation with [userId]. */
    suspend fun createDirect(userId: Long, token: String? = null) = post<Conversation>("/conversations/direct", token, obj("user_id" to userId))
    /**
     * Same request as createDirect under another name.
     */
    suspend fun startChat(userId: Long, token: String? = null) = createDirect(userId, token)
    suspend fun deleteConversation(convId: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/conversations/$convId", token)
    suspend fun muteConversation(convId: Long, muted: Boolean, token: String? = null) =
        call<Unit>(HttpMethod.Put, "/conversations/$convId/mute", token, obj("muted" to muted))
    suspend fun pinConversation(convId: Long, pinned: Boolean, token: String? = null) =
        call<Unit>(HttpMethod.Put, "/conversations/$convId/pin", token, obj("pinned" to pinned))
    /**
     * scope is passed through as given; the client does not check its value.
     */
    suspend fun clearConversation(convId: Long, scope: String, token: String? = null) =
        post<Unit>("/conversations/$convId/clear", token, obj("scope" to scope))
    suspend fun markRead(convId: Long, seq: Long, token: String? = null) = post<Unit>("/conversations/$convId/read", token, obj("seq" to seq))
    suspend fun getReadStates(convId: Long, token: String? = null) = get<ReadStateResponse>("/conversations/$convId/read-states", token)
    /**
     * POST with no body: call sets no content when body is null.
     */
    suspend fun sendTyping(convId: Long, token: String? = null) = post<Unit>("/conversations/$convId/typing", token)
    /** Messages below [beforeSeq] (exclusive), oldest first; Long.MAX_VALUE gives the newest page. */
    suspend fun getMessages(convId: Long, beforeSeq: Long = Long.MAX_VALUE, limit: Int = 50, token: String? = null) =
        get<MessagesResponse>("/conversations/$convId/messages", token) { parameter("before_seq", beforeSeq); parameter("limit", limit) }
    /**
     * Base send that every other send method below builds its SendMessageRequest for; the Message
     * the server returns is decoded as the result.
     */
    suspend fun sendMessage(convId: Long, request: SendMessageRequest, token: String? = null) =
        post<Message>("/conversations/$convId/messages", token, enc(request))
    suspend fun sendMessage(convId: Long, content: String, type: String = "text", forwardedFrom: ForwardFrom? = null, token: String? = null) =
        sendMessage(convId, SendMessageRequest(content = content, type = type, forwardFrom = forwardedFrom), token)
    /**
     * Fields not passed keep SendMessageRequest's defaults; with encodeDefaults on, non-null
     * defaults are sent and null ones are left out.
     */
    suspend fun sendImageMessage(convId: Long, key: String, width: Int, height: Int, thumbKey: String, fileSize: Long, accessToken: String? = null) =
        sendMessage(convId, SendMessageRequest(type = "image", mediaKey = key, thumbnailKey = thumbKey, fileSize = fileSize, width = width, height = height), accessToken)
    suspend fun sendVideoMessage(conversationId: Long, mediaKey: String, width: Int, height: Int, thumbnailKey: String, fileSize: Long, duration: Int, authToken: String? = null) =
        sendMessage(conversationId, SendMessageRequest(type = "video", mediaKey = mediaKey, thumbnailKey = thumbnailKey, fileSize = fileSize, width = width, height = height, duration = duration), authToken)
    suspend fun sendFileMessage(conversationId: Long, mediaKey: String, fileName: String, fileSize: Long, authToken: String? = null) =
        sendMessage(conversationId, SendMessageRequest(type = "file", mediaKey = mediaKey, fileName = fileName, fileSize = fileSize), authToken)
    suspend fun sendAudioMessage(conversationId: Long, mediaKey: String, fileSize: Long, duration: Int, authToken: String? = null) =
        sendMessage(conversationId, SendMessageRequest(type = "audio", mediaKey = mediaKey, fileSize = fileSize, duration = duration), authToken)
    /** The album travels as its attachments' JSON array in content. */
    suspend fun sendAlbumMessage(convId: Long, attachments: List<AlbumAttachment>, accessToken: String? = null) =
        sendMessage(convId, SendMessageRequest(content = json.encodeToString(attachments), type = "album"), accessToken)
    /** Forwards media by its stored key, with no new upload. */
    suspend fun forwardMediaMessage(convId: Long, type: String, mediaKey: String, thumbnailKey: String, fileName: String, fileSize: Long, width: Int, height: Int, from: ForwardFrom, token: String? = null) =
        sendMessage(convId, SendMessageRequest(type = type, mediaKey = mediaKey, thumbnailKey = thumbnailKey, fileName = fileName, fileSize = fileSize, width = width, height = height, forwardFrom = from), token)
    /**
     * Edits address a message by conversation id and seq, as the delete, pin and reaction calls
     * below do.
     */
    suspend fun editMessage(convId: Long, seq: Long, content: String, token: String? = null) =
        call<Unit>(HttpMethod.Put, "/conversations/$convId/messages/$seq", token, enc(EditMessageRequest(content)))
    suspend fun deleteMessage(convId: Long, seq: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/conversations/$convId/messages/$seq", token)
    /**
     * Same DELETE as deleteMessage, plus scope=me as a query parameter.
     */
    suspend fun deleteMessageForMe(convId: Long, seq: Long, token: String? = null) =
        call<Unit>(HttpMethod.Delete, "/conversations/$convId/messages/$seq", token) { parameter("scope", "me") }
    /**
     * Pinning is a POST with no body, and unpinning is a DELETE on the same path.
     */
    suspend fun pinMessage(convId: Long, seq: Long, token: String? = null) = post<Unit>("/conversations/$convId/messages/$seq/pin", token)
    suspend fun unpinMessage(convId: Long, seq: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/conversations/$convId/messages/$seq/pin", token)
    suspend fun addReaction(convId: Long, seq: Long, emoji: String, token: String? = null) =
        post<Unit>("/conversations/$convId/messages/$seq/reactions", token, obj("emoji" to emoji))
    /**
     * The emoji goes in the query string, since this DELETE carries no body.
     */
    suspend fun removeReaction(convId: Long, seq: Long, emoji: String, token: String? = null) =
        call<Unit>(HttpMethod.Delete, "/conversations/$convId/messages/$seq/reactions", token) { parameter("emoji", emoji) }
    /**
     * Option indexes travel as a JSON number array; the result is the updated Message.
     */
    suspend fun votePoll(convId: Long, seq: Long, options: List<Int>, token: String? = null) =
        post<Message>("/conversations/$convId/messages/$seq/vote", token, obj("options" to options))
    /**
     * scheduled_at_unix is the unix value exactly as the caller passes it; no conversion happens
     * here.
     */
    suspend fun scheduleMessage(convId: Long, text: String, unix: Long, token: String? = null) =
        post<ScheduledMessageItem>("/scheduled-messages", token, obj("conv_id" to convId, "text" to text, "scheduled_at_unix" to unix))
    /**
     * conv_id is added only when convId is non-null, so a null convId sends the request with no
     * conversation filter.
     */
    suspend fun getScheduledMessages(convId: Long? = null, token: String? = null) =
        get<ScheduledMessagesResponse>("/scheduled-messages", token) { convId?.let { parameter("conv_id", it) } }
    suspend fun cancelScheduledMessage(id: String, token: String? = null) = call<Unit>(HttpMethod.Delete, "/scheduled-messages/$id", token)
    /** A page of [type] media ("image", "video", "audio", "file", "link"); [beforeSeq] 0 starts at the newest. */
    suspend fun getConversationMedia(convId: Long, type: String, beforeSeq: Long, limit: Int, token: String? = null) =
        get<MessagesResponse>("/conversations/$convId/media", token) { parameter("type", type); parameter("before_seq", beforeSeq); parameter("limit", limit) }
    suspend fun getConversationMediaCounts(convId: Long, token: String? = null) = get<MediaCounts>("/conversations/$convId/media/counts", token)

    // ---- groups ----
    suspend fun getGroups(token: String? = null) = get<GroupsResponse>("/groups", token)
    /**
     * memberIds defaults to empty, so a group can be created with no members listed.
     */
    suspend fun createGroup(name: String, description: String = "", memberIds: List<Long> = emptyList(), token: String? = null) =
        post<Group>("/groups", token, enc(CreateGroupRequest(name, description, memberIds)))
    /**
     * Like searchUsers, unwrapped with map to the groups list.
     */
    suspend fun searchGroups(query: String, token: String? = null) = get<GroupsResponse>("/groups/search", token) { parameter("q", query) }.map { it.groups }
    suspend fun getGroup(groupId: Long, token: String? = null) = get<Group>("/groups/$groupId", token)
    /** Only the non-null fields change; [avatar] is the uploaded image's media key. */
    suspend fun updateGroup(
        groupId: Long, name: String? = null, description: String? = null, avatar: String? = null,
        onlyAdminCanAdd: Boolean? = null, requireJoinApproval: Boolean? = null, slowModeSeconds: Int? = null,
        defaultAutoDestroySeconds: Int? = null, welcomeMessage: String? = null, farewellMessage: String? = null, token: String? = null,
    ) = patch<Group>("/groups/$groupId", token, enc(UpdateGroupRequest(name, description, avatar, onlyAdminCanAdd,
        requireJoinApproval, slowModeSeconds, defaultAutoDestroySeconds, welcomeMessage, farewellMessage)))
    suspend fun disbandGroup(groupId: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/groups/$groupId", token)
    suspend fun getMembers(groupId: Long, token: String? = null) = get<MembersResponse>("/groups/$groupId/members", token)
    suspend fun addMember(groupId: Long, userId: Long, token: String? = null) = post<Unit>("/groups/$groupId/members", token, obj("user_id" to userId))
    /** Removing oneself leaves the group. */
    suspend fun removeMember(groupId: Long, userId: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/groups/$groupId/members/$userId", token)
    suspend fun setRole(groupId: Long, userId: Long, role: String, token: String? = null) =
        call<Unit>(HttpMethod.Put, "/groups/$groupId/members/$userId/role", token, enc(SetRoleRequest(role)))
    /**
     * perms is sent unchanged as the integer admin_perms.
     */
    suspend fun setMemberPerms(groupId: Long, userId: Long, perms: Int, token: String? = null) =
        call<Unit>(HttpMethod.Put, "/groups/$groupId/members/$userId/perms", token, obj("admin_perms" to perms))
    /**
     * Bans are read from the "bans" key of the response object.
     */
    suspend fun getBans(groupId: Long, token: String? = null) = list<GroupBan>("/groups/$groupId/bans", "bans", token)
    suspend fun banMember(groupId: Long, userId: Long, token: String? = null) = post<Unit>("/groups/$groupId/bans", token, obj("user_id" to userId))
    suspend fun unbanMember(groupId: Long, userId: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/groups/$groupId/bans/$userId", token)
    suspend fun generateInviteLink(groupId: Long, expiresInSeconds: Int, maxUses: Int, token: String? = null) =
        post<InviteLinkResponse>("/groups/$groupId/invite-link", token, enc(GenerateInviteRequest(expiresInSeconds, maxUses)))
    /** Takes a full invite link or its bare token. */
    suspend fun joinByInviteLink(link: String, token: String? = null) = post<JoinGroupResult>("/groups/join", token, enc(JoinGroupRequest(link)))
    /**
     * A null message is dropped by obj, so the body is then {}.
     */
    suspend fun requestJoinGroup(groupId: Long, message: String?, token: String? = null) =
        post<JoinGroupResult>("/groups/$groupId/join-requests", token, obj("message" to message))
    /**
     * Only pending requests are asked for, through the status query parameter.
     */
    suspend fun getJoinRequests(groupId: Long, token: String? = null) =
        get<GroupJoinRequestsResponse>("/groups/$groupId/join-requests", token) { parameter("status", JoinRequestStatus.PENDING) }
    suspend fun approveJoinRequest(groupId: Long, requestId: Long, token: String? = null) = post<Unit>("/groups/$groupId/join-requests/$requestId/approve", token)
    suspend fun rejectJoinRequest(groupId: Long, requestId: Long, token: String? = null) = post<Unit>("/groups/$groupId/join-requests/$requestId/reject", token)
    suspend fun getGroupAuditLog(groupId: Long, token: String? = null) = get<AuditLogResponse>("/groups/$groupId/audit-log", token)

    // ---- channels ----
    suspend fun createChannel(name: String, description: String = "", token: String? = null) = post<Channel>("/channels", token, enc(CreateChannelRequest(name, description)))
    suspend fun getChannel(channelId: Long, token: String? = null) = get<Channel>("/channels/$channelId", token)
    suspend fun subscribeChannel(channelId: Long, token: String? = null) = post<Unit>("/channels/$channelId/subscription", token)
    suspend fun unsubscribeChannel(channelId: Long, token: String? = null) = call<Unit>(HttpMethod.Delete, "/channels/$channelId/subscription", token)
    /**
     * content and type are sent as given; the call returns no data on success.
     */
    suspend fun publishMessage(channelId: Long, content: String, type: String, token: String? = null) =
        post<Unit>("/channels/$channelId/messages", token, enc(PublishMessageRequest(content, type)))

    // ---- media ----
    suspend fun uploadImage(bytes: ByteArray, fileName: String, mime: String, authToken: String? = null) =
        upload("/media/images", authToken, UploadImageFormBuilder(bytes, mime, fileName), null)
    /**
     * Files and videos pass their own timeout settings to upload; images pass null and get no
     * per-request timeout.
     */
    suspend fun uploadFile(bytes: ByteArray, fileName: String, mime: String, authToken: String? = null) =
        upload("/media/files", authToken, UploadFileFormBuilder(bytes, mime, fileName), FileUploadTimeout)
    suspend fun uploadVideo(bytes: ByteArray, fileName: String, duration: Int, mime: String, authToken: String? = null) =
        upload("/media/videos", authToken, UploadVideoFormBuilder(bytes, duration, mime, fileName), VideoUploadTimeout)
    /** Deletes an own upload that nothing references any more. */
    suspend fun deleteImage(key: String, token: String? = null) = call<Unit>(HttpMethod.Delete, "/media/images", token) { parameter("key", key) }
    suspend fun getPresignedURL(key: String, token: String? = null) = get<PresignedUrlResponse>("/media/presign", token) { parameter("key", key) }
    /**
     * Alias of getPresignedURL.
     */
    suspend fun getMediaUrl(key: String, token: String? = null) = getPresignedURL(key, token)
    suspend fun initMultipartUpload(fileName: String, contentType: String, token: String? = null) =
        post<MultipartInitResponse>("/media/upload/init", token, obj("file_name" to fileName, "content_type" to contentType))
    /**
     * completeMultipartUpload and abortMultipartUpload both name the upload by its uploadId and
     * key; complete returns the same result type as a single-request upload.
     */
    suspend fun completeMultipartUpload(uploadId: String, key: String, parts: List<MultipartPart>, token: String? = null) =
        post<MediaUploadResult>("/media/upload/complete", token, enc(CompleteMultipartRequest(uploadId, key, parts)))
    /**
     * Abort sends its identifiers as query parameters, since the DELETE has no body.
     */
    suspend fun abortMultipartUpload(uploadId: String, key: String, token: String? = null) =
        call<Unit>(HttpMethod.Delete, "/media/upload/abort", token) { parameter("upload_id", uploadId); parameter("key", key) }

    // ---- calls ----
    suspend fun initiateConversationCall(convId: Long, callType: Int = 1, token: String? = null) =
        post<InitiateConversationCallResult>("/conversations/$convId/calls", token, enc(InitiateConversationCallRequest(callType)))
    suspend fun acceptCall(callId: Long, token: String? = null) = post<AcceptCallResult>("/calls/$callId/accept", token)
    suspend fun rejectCall(callId: Long, token: String? = null) = post<Unit>("/calls/$callId/reject", token)
    suspend fun endCall(callId: Long, token: String? = null) = post<Unit>("/calls/$callId/end", token)
    /**
     * Joining returns the same result type as accepting.
     */
    suspend fun joinCall(callId: Long, token: String? = null) = post<AcceptCallResult>("/calls/$callId/join", token)
    suspend fun leaveCall(callId: Long, token: String? = null) = post<Unit>("/calls/$callId/leave", token)
    suspend fun getActiveCall(convId: Long, token: String? = null) = get<ActiveCallResponse>("/conversations/$convId/active-call", token)
    /**
     * Paged by limit and offset, like getConversations.
     */
    suspend fun getCalls(limit: Int = 50, offset: Int = 0, token: String? = null) =
        get<CallsResponse>("/calls", token) { parameter("limit", limit); parameter("offset", offset) }
    suspend fun getSignalingCredential(token: String? = null) = get<NeteaseSignalingCredential>("/calls/signaling/credential", token)

    // ---- E2EE keys & backups ----
    suspend fun uploadKeys(request: UploadKeysRequest, token: String? = null) = post<Unit>("/keys/upload", token, enc(request))
    suspend fun getKeyCount(token: String? = null) = get<KeyCountResponse>("/keys/count", token)
    suspend fun getKeyBundles(userId: Long, token: String? = null) = get<DeviceKeyBundlesResponse>("/keys/$userId/devices", token)
    suspend fun getUserStaticKey(userId: Long, token: String? = null) = get<UserPublicKeyResponse>("/keys/$userId/static", token)
    /**
     * The key backup is written with PUT and read back with getKeyBackup from the same path.
     */
    suspend fun uploadKeyBackup(request: KeyBackupUploadRequest, token: String? = null) = call<Unit>(HttpMethod.Put, "/keys/backup", token, enc(request))
    suspend fun getKeyBackup(token: String? = null) = get<KeyBackup>("/keys/backup", token)
    suspend fun getMessageBackup(forPin: Boolean, token: String? = null) = get<MessageBackup>("/backup/messages", token) { parameter("pin", forPin) }
    suspend fun uploadMessageBackup(request: MessageBackupUploadRequest, accessToken: String? = null) =
        call<Unit>(HttpMethod.Put, "/backup/messages", accessToken, enc(request))
    /** Reports a PIN unwrap that succeeded ([enabled]) or failed; the answer counts what is left. */
    suspend fun reportMessageBackupPin(enabled: Boolean, accessToken: String? = null) =
        post<PinResultResponse>("/backup/messages/pin-attempt", accessToken, obj("success" to enabled))
    suspend fun getGroupKeyRecipients(convId: Long, token: String? = null) = get<GroupRecipientsResponse>("/conversations/$convId/group-keys/recipients", token)
    /**
     * envelopes are encoded with enc first, so obj stores them through its JsonElement branch
     * rather than its List branch, which only handles numbers.
     */
    suspend fun uploadGroupSenderKeys(convId: Long, keyEpoch: Long, keyVersion: String, distributionId: String, envelopes: List<GroupSenderKeyEnvelopeInput>, token: String? = null) =
        post<Unit>("/conversations/$convId/group-keys", token,
            obj("key_epoch" to keyEpoch, "key_version" to keyVersion, "distribution_id" to distributionId, "envelopes" to enc(envelopes)))
    /** Sender-key envelopes addressed to the device [userId]/[deviceId] for [epoch]. */
    suspend fun getGroupSenderKey(convId: Long, userId: Long, deviceId: Long, epoch: Long, preferredDistributionId: String, token: String? = null) =
        get<GroupSenderKeyResponse>("/conversations/$convId/group-keys", token) {
            parameter("recipient_user_id", userId); parameter("recipient_device_id", deviceId)
            // distribution_id is always sent; preferredDistributionId is passed through as given.
            parameter("key_epoch", epoch); parameter("distribution_id", preferredDistributionId)
        }

    // ---- plumbing ----
    private inline fun <reified B> enc(body: B): JsonElement = json.encodeToJsonElement(body)

    /** A JSON object of the non-null pairs. */
    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = buildJsonObject {
        // A pair whose value matches none of the branches, null included, is left out, e.g.
        // obj("message" to null) gives {}; List values must hold numbers, because each element is
        // cast to Number.
        for ((k, v) in pairs) when (v) {
            is JsonElement -> put(k, v)
            is String -> put(k, JsonPrimitive(v))
            is Number -> put(k, JsonPrimitive(v))
            is Boolean -> put(k, JsonPrimitive(v))
            is List<*> -> put(k, JsonArray(v.map { JsonPrimitive(it as Number) }))
        }
    }

    /**
     * For requests without a body; more adds query parameters. It is noinline because the lambda
     * is passed on to call as a value.
     */
    private suspend inline fun <reified T> get(path: String, token: String?, noinline more: HttpRequestBuilder.() -> Unit = {}) =
        call<T>(HttpMethod.Get, path, token, null, more)

    /**
     * body may be null for action endpoints such as pin or typing, which then send no content.
     */
    private suspend inline fun <reified T> post(path: String, token: String?, body: JsonElement? = null) = call<T>(HttpMethod.Post, path, token, body)

    /** A first-factor login: the body names this device, the headers give the app version and region. */
    private suspend fun login(path: String, body: JsonElement) = call<AuthResponse>(HttpMethod.Post, path, NO_AUTH, body) {
        // Version and region come from the platform helpers on each login attempt, not from the
        // session.
        header("X-App-Version", platformAppVersion()); header("X-Device-Region", platformDeviceRegion())
    }

    /**
     * PATCH always carries a body; its callers build it so that null fields are left out.
     */
    private suspend inline fun <reified T> patch(path: String, token: String?, body: JsonElement) = call<T>(HttpMethod.Patch, path, token, body)

    /** GETs an object and reads the list under [key]. */
    private suspend inline fun <reified T> list(path: String, key: String, token: String?) =
        get<JsonObject>(path, token).mapCatching { json.decodeFromJsonElement<List<T>>(it[key] ?: JsonArray(emptyList())) }

    /**
     * form fills the multipart body; limits, when non-null, sets per-request timeouts through the
     * HttpTimeout plugin installed on http.
     */
    private suspend fun upload(path: String, token: String?, form: (FormBuilder) -> Unit, limits: ((HttpTimeoutConfig) -> Unit)?) =
        call<MediaUploadResult>(HttpMethod.Post, path, token) {
            // Set inside more because call passes no JSON body for uploads, so nothing else sets
            // the content.
            setBody(MultiPartFormDataContent(formData(form)))
            limits?.let { timeout(it) }
        }

    /**
     * Single path of every request: the reified T lets the body decode to the caller's type, and
     * runCatching turns thrown errors, including the IOException for non-2xx answers, into
     * Result.failure.
     */
    private suspend inline fun <reified T> call(
        method: HttpMethod, path: String, token: String?, body: JsonElement? = null,
        noinline more: HttpRequestBuilder.() -> Unit = {},
    ): Result<T> = runCatching {
        // An explicit token wins over the session token; NO_AUTH is an empty, non-null string, so
        // it also wins and then fails the isNullOrEmpty test below. Example: token = null with
        // session token "abc" sends Bearer abc, while token = NO_AUTH sends no Authorization
        // header.
        val bearer = token ?: accessToken
        http.prepareRequest {
            this.method = method
            // Paths are appended as given, so each one must begin with a slash.
            url(root + path)
            // The JSON tree is sent as text typed application/json, so ContentNegotiation does not
            // serialize it again.
            body?.let { setBody(TextContent(it.toString(), ContentType.Application.Json)) }
            // The interceptor reads this header back; a request without it gets any 401 returned
            // unchanged, so refresh applies only to bearer requests.
            if (!bearer.isNullOrEmpty()) bearerAuth(bearer)
            // Runs last, so its parameters, headers, body or timeout add to or override what was
            // set above.
            more()
        }.execute { response ->
            if (!response.status.isSuccess()) throw IOException("HTTP ${response.status.value}: ${response.errorText()}")
            // Unit results skip reading the body, so an empty 200 or 204 answer still succeeds;
            // other types are decoded inside execute while the response is still open.
            if (T::class == Unit::class) Unit as T else response.body<T>()
        }
    }

    // The JVM's HttpURLConnection drops the body of a 401 to a request that sent one.
    private suspend fun HttpResponse.errorText() = runCatching { bodyAsText() }.getOrDefault("")

    /**
     * Runs after http is initialized, because Kotlin runs property initializers and init blocks in
     * declaration order; HttpSend is present on every Ktor client, so plugin() finds it.
     */
    init {
        // A 401 on the session's token refreshes it once and sends the request again.
        http.plugin(HttpSend).intercept { request ->
            val call = execute(request)
            // Recovers the exact token the request used, which may be an explicit one rather than
            // the session's.
            val sent = request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")
            // Requests without a bearer, such as NO_AUTH routes and the refresh POST itself, never
            // reach refreshed.
            val fresh = if (call.response.status == HttpStatusCode.Unauthorized && sent != null) refreshed(sent) else null
            // The retry reuses the same request builder with only the header swapped; its answer
            // is returned as is, so a second 401 is not refreshed again.
            if (fresh == null) call else execute(request.apply { headers[HttpHeaders.Authorization] = "Bearer $fresh" })
        }
    }

    /**
     * The access token that replaces [failed], or null. Only the session's own token is refreshed,
     * one refresh at a time; a rejected refresh token ends the session through onSessionRevoked.
     */
    private suspend fun refreshed(failed: String): String? = refreshLock.withLock {
        // Handles a 401 on a token other than the session's. If it is the token the last refresh
        // replaced, the request lost a race with that refresh and retries with the current token;
        // any other token gets null, and its 401 is returned. Example: two requests on token A
        // fail together. The first refreshes to B and records A as replaced. The second then finds
        // A == replaced and gets B with no second refresh.
        if (failed != accessToken) return if (failed == replaced) accessToken else null
        // Without an owner there is no session to refresh.
        val sessionOwner = owner ?: return null
        // A null refresh token leaves the 401 in place.
        val refreshToken = refreshTokenProvider(sessionOwner) ?: return null
        // Built directly on http with no bearer, so the interceptor lets its 401 through instead
        // of recursing. Because it bypasses call, a thrown network error propagates out of the
        // interceptor and fails the original request's Result.
        val auth = http.preparePost("$root/auth/refresh") {
            setBody(TextContent(enc(RefreshRequest(refreshToken)).toString(), ContentType.Application.Json))
        }.execute { response ->
            if (response.status == HttpStatusCode.Unauthorized || response.status == HttpStatusCode.Forbidden) {
                // A 401 or 403 on the refresh is reported as a revoked session together with the
                // server's error text; any other failure, such as a 5xx, returns null without
                // ending the session.
                onSessionRevoked(sessionOwner, response.errorText(), true)
            }
            // Only a 2xx answer is decoded; otherwise the elvis returns null and the original 401
            // goes back to the caller.
            if (response.status.isSuccess()) response.body<AuthResponse>() else null
        } ?: return null
        // setSession may have switched sessions while the refresh was in flight, so the new token
        // is installed only if the same owner still holds the session; replaced keeps the old
        // token for requests that raced with this refresh.
        if (owner === sessionOwner) { replaced = failed; accessToken = auth.accessToken }
        // Runs even when the session has moved on, so the owner that asked still receives its new
        // token pair and its user id, the id as a string.
        onTokensRefreshed(sessionOwner, auth.accessToken, auth.refreshToken, auth.userId.toString())
        // Returned in either case, so the failed request retries with its own lineage's new token.
        auth.accessToken
    }
}
