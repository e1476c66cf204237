package im.hermes.client

import im.hermes.client.crypto.E2EECrypto
import im.hermes.client.crypto.GroupE2EE
import im.hermes.client.model.ClientConfig
import im.hermes.client.model.E2EEEnvelope
import im.hermes.client.model.ForwardFrom
import im.hermes.client.model.GroupSenderKeyEnvelopeInput
import im.hermes.client.model.Message
import im.hermes.client.model.MessagesResponse
import im.hermes.client.model.PinEventPayload
import im.hermes.client.model.ReactionAggregate
import im.hermes.client.model.SendMessageRequest
import im.hermes.client.model.TypingPayload
import im.hermes.client.model.WsEnvelope
import im.hermes.client.ui.toUserMessage
import io.ktor.util.decodeBase64Bytes
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import im.hermes.client.crypto.E2EEManagerRegistry
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.Lang
import im.hermes.client.model.AuthResponse
import im.hermes.client.model.BlockEntry
import im.hermes.client.model.Contact
import im.hermes.client.model.Conversation
import im.hermes.client.model.E2EEIdentityKey
import im.hermes.client.model.E2EEOneTimeKey
import im.hermes.client.model.E2EESignedPreKey
import im.hermes.client.model.Group
import im.hermes.client.model.GroupSenderKeyEnvelope
import im.hermes.client.model.IncomingContact
import im.hermes.client.model.JoinGroupResult
import im.hermes.client.model.UploadKeysRequest
import im.hermes.client.model.UserProfile
import im.hermes.client.db.LocalStore
import im.hermes.client.network.HermesApi
import im.hermes.client.network.NeteaseSignalClient
import im.hermes.client.network.WsClient
import im.hermes.client.push.PlatformPushIntentBridge
import im.hermes.client.push.registerPlatformPushToken
import io.ktor.client.HttpClient
import io.ktor.util.encodeBase64
import java.security.MessageDigest
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import im.hermes.client.crypto.E2EEBackup
import im.hermes.client.crypto.E2EEKeyPair
import im.hermes.client.crypto.MessageBackupCrypto
import im.hermes.client.model.BackupConversation
import im.hermes.client.model.BackupMessage
import im.hermes.client.model.Device
import im.hermes.client.model.KeyBackupUploadRequest
import im.hermes.client.model.MessageBackup
import im.hermes.client.model.MessageBackupPayload
import im.hermes.client.model.MessageBackupUploadRequest
import im.hermes.client.model.UserSetting
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import androidx.compose.runtime.mutableStateMapOf
import im.hermes.client.crypto.MediaCrypto
import im.hermes.client.model.AlbumAttachment
import im.hermes.client.ui.cacheBytesForPlayback
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.io.File
import im.hermes.client.call.CallAcceptGuard
import im.hermes.client.call.CallEngine
import im.hermes.client.call.CallEngineController
import im.hermes.client.call.CallSession
import im.hermes.client.call.CallTonePlayer
import im.hermes.client.call.DeviceInfo
import im.hermes.client.call.DeviceKind
import im.hermes.client.call.DeviceSettings
import im.hermes.client.call.DeviceSettingsRepository
import im.hermes.client.call.NetworkQuality
import im.hermes.client.call.OngoingGroupCall
import im.hermes.client.call.ScreenShareOptions
import im.hermes.client.call.ScreenShareSource
import im.hermes.client.model.Call
import im.hermes.client.model.CallAcceptedPayload
import im.hermes.client.model.CallEndedPayload
import im.hermes.client.model.CallIncomingPayload
import im.hermes.client.model.CallParticipantPayload
import im.hermes.client.model.CallRejectedPayload
import im.hermes.client.model.GroupCallStartedPayload
import im.hermes.client.push.PlatformIncomingCallIntent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.getAndUpdate

private const val ACTIVE_PRESENCE_WINDOW_MS = 90_000L

/**
 * All seven route fields must be equal, so a key from another epoch or distribution is rejected.
 */
internal fun GroupSenderKeyEnvelope.matchesGroupSenderKeyRoute(route: GroupSenderKeyRoute): Boolean =
    conversationId == route.conversationId &&
        senderUserId == route.senderUserId &&
        senderDeviceId == route.senderDeviceId &&
        recipientUserId == route.recipientUserId &&
        recipientDeviceId == route.recipientDeviceId &&
        keyEpoch == route.keyEpoch &&
        distributionId == route.distributionId

/**
 * A blank header id never matches, even when messageKeyId is also blank.
 */
internal fun matchesGroupMessageDistribution(messageKeyId: String, headerDistributionId: String): Boolean =
    headerDistributionId.isNotBlank() && messageKeyId == headerDistributionId

// 群金鑰持久化名稱空間:身分 + 輪替 epoch 全放進版本化 key。
internal fun groupSenderDistributionPref(
    localUserId: Long,
    localDeviceId: Long,
    conversationId: Long,
    keyEpoch: Long,
): String =
    "e2ee_gsk_v2_d_${localUserId}_${localDeviceId}_${conversationId}_$keyEpoch"

internal fun groupSenderKeyPref(
    localUserId: Long,
    localDeviceId: Long,
    conversationId: Long,
    keyEpoch: Long,
    distributionId: String,
): String =
    "e2ee_gsk_v2_s_${localUserId}_${localDeviceId}_${conversationId}_${keyEpoch}_$distributionId"

internal fun groupSenderCounterPref(
    localUserId: Long,
    localDeviceId: Long,
    conversationId: Long,
    keyEpoch: Long,
    distributionId: String,
): String =
    "e2ee_gsk_v2_n_${localUserId}_${localDeviceId}_${conversationId}_${keyEpoch}_$distributionId"

/**
 * Recipient fields come first, then sender fields, so each sender device, epoch and distribution
 * has its own entry.
 */
internal fun groupReceiverKeyPref(route: GroupSenderKeyRoute): String =
    "e2ee_gsk_v2_r_${route.recipientUserId}_${route.recipientDeviceId}_${route.conversationId}_" +
        "${route.senderUserId}_${route.senderDeviceId}_${route.keyEpoch}_${route.distributionId}"

// 批次操作的歸屬守衛:每一步執行前後都以身分(參照相等)比對 capturedOwner,歸屬一變即中止整批。
internal suspend fun <T, R> mapOwnerBoundBatch(
    capturedOwner: Any?,
    items: List<T>,
    currentOwner: () -> Any?,
    operation: suspend (T) -> R,
): List<R> {
    val out = ArrayList<R>(items.size)
    for (item in items) {
        // Checked before each step so no operation starts under a new owner; on throw, results
        // gathered so far are discarded.
        if (currentOwner() !== capturedOwner) throw IllegalStateException("owner changed during batch")
        out.add(operation(item))
        // Checked again after the suspending operation, because ownership can change while it is
        // suspended.
        if (currentOwner() !== capturedOwner) throw IllegalStateException("owner changed during batch")
    }
    return out
}

// 歸屬綁定寫入:currentOwner 仍是 capturedOwner(身分識別非值)才執行 mutation,否則拒收。回傳是否寫入成功。
internal fun commitOwnerBound(capturedOwner: Any, currentOwner: () -> Any?, mutation: () -> Unit): Boolean {
    // The mutation runs only after this check passes; nothing runs on mismatch.
    if (currentOwner() !== capturedOwner) return false
    mutation()
    return true
}

/**
 * Example: prior [3,5], allocated [5,0,7,9], limit 3 gives [3,5,7,9] after filtering, then
 * [5,7,9]. Ids of zero or less are dropped.
 */
internal fun mergeTrackedOpkIds(prior: List<Long>, allocated: List<Long>, limit: Int): List<Long> =
    (prior + allocated)
        .filter { it > 0L }
        .distinct()
        // 保留最新 limit 個,永不超量。
        .takeLast(limit)

/** Server used until the Config page sets another one (SessionStore keeps that choice). */
private const val DEFAULT_BASE_URL = "http://localhost:8080"
private const val PREF_THEME = "theme_mode"
private const val PREF_FONT_SCALE = "font_scale"
private const val PREF_LANG = "lang"
private const val SECURE_APP_LOCK = "app_lock_pin_sha256"
/** One-time prekeys uploaded when the server holds none for this device. */
private const val OPK_BATCH = 20
/** How long a typing ping shows (the sender pings every 3 s while typing). */
private const val TYPING_SHOWN_MS = 5_000L

/**
 * The app's state: one per [App] composition, made with no arguments and handed to every page.
 * It holds the server's clients, the signed-in session and the settings; the pieces cut out of it
 * (collectors, *OwnedRequest, Fetch*, FinishLoginLockedLaunch, …) live in their own files here.
 */
class AppState {
    // ── Types ──

    /**
     * One signed-in session as seen by a request: the api and token it runs under and whose it is.
     * [authLineage] names the login; a token refresh makes a new context of the same lineage.
     */
    class E2EEAuthContext(
        val api: HermesApi,
        val accessToken: String,
        val userId: Long,
        val deviceId: Long,
        val authLineage: Any,
    )

    /** The current session, null when signed out; replaced (never changed) so it compares by identity. */
    class E2EEAuthSlot(val context: E2EEAuthContext?)

    enum class SessionRestore { Loading, Restored, NotRestored }

    /** A request's result, tagged with the context it ran under. */
    class AuthOwnedResult<T>(val context: E2EEAuthContext, val value: T)

    // ── Scope and local storage ──

    /** Lives as long as this state; the work of a session runs in a child job that sign-out cancels. */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val sessionStore = SessionStore()
    private val e2eeRegistry = E2EEManagerRegistry(sessionStore)

    /** The encrypted local cache, owned by the signed-in user: opened on first use; null where the database can't be opened. */
    val localStore: LocalStore? by lazy { runCatching { LocalStore() }.getOrNull() }

    // ── Server and its clients (made anew when the server address changes) ──

    @Volatile var api: HermesApi = newApi(DEFAULT_BASE_URL)
        private set

    @JvmName("currentApi")
    fun getApi(): HermesApi = api

    val baseUrl: String get() = api.baseUrl

    @Volatile var ws: WsClient = newWs(DEFAULT_BASE_URL)
        private set
    @Volatile private var signal = NeteaseSignalClient(DEFAULT_BASE_URL)

    /** Saves [url] as the server (the Config page) and points the clients at it. */
    suspend fun setBaseUrl(url: String) {
        val clean = url.trim().trimEnd('/')
        sessionStore.saveBaseUrl(clean)
        useServer(clean)
    }

    private fun useServer(url: String) {
        if (url == api.baseUrl) return
        api = newApi(url)
        ws = newWs(url)
        signal = NeteaseSignalClient(url)
    }

    private fun newApi(url: String) = HermesApi(
        url,
        refreshTokenProvider = { owner -> refreshToken.takeIf { owner === currentLineage() } },
        onSessionRevoked = { owner, _, _ -> if (owner != null && owner === currentLineage()) endRevokedSession() },
        onTokensRefreshed = { owner, access, refresh, _ -> adoptRefreshedTokens(owner, access, refresh) },
    )

    // A socket refused at the handshake means the token expired or was revoked: a session call
    // refreshes it (the socket then reconnects) or ends the session.
    private fun newWs(url: String) = WsClient(url).also { client ->
        client.onAuthRejected = { owner -> if (owner === currentLineage()) appScope.launch { api.getMe() } }
    }

    // ── Signed-in session: the current context and the guards on it ──

    /** Held around every change of session and around each "still the same session?" check and its write. */
    val authTransitionMutex = Mutex()
    private val _e2eeAuthSlot = MutableStateFlow(E2EEAuthSlot(null))
    val e2eeAuthSlot: StateFlow<E2EEAuthSlot> = _e2eeAuthSlot.asStateFlow()
    @Volatile private var refreshToken = ""
    private var sessionJob: Job? = null
    private var sessionScope: CoroutineScope = appScope

    private fun currentLineage(): Any? = _e2eeAuthSlot.value.context?.authLineage

    /** The current context if it belongs to the same login as [ctx] (maybe with a newer token), else null. */
    fun e2eeAuthContextForLineage(ctx: E2EEAuthContext): E2EEAuthContext? =
        _e2eeAuthSlot.value.context?.takeIf { it.authLineage === ctx.authLineage }

    fun e2eeAuthContextIsCurrent(ctx: E2EEAuthContext): Boolean = _e2eeAuthSlot.value.context === ctx

    /**
     * Runs [block] under the session of [ctx]'s login; null when that login ended or the request
     * failed. A request that failed after a token refresh is tried once more with the new token.
     */
    suspend fun <T> pinnedAuthRequest(
        ctx: E2EEAuthContext,
        block: suspend (E2EEAuthContext) -> Result<T>,
    ): AuthOwnedResult<T>? {
        var pinned = e2eeAuthContextForLineage(ctx) ?: return null
        val value = block(pinned).getOrElse {
            pinned = e2eeAuthContextForLineage(ctx)?.takeIf { it !== pinned } ?: return null
            block(pinned).getOrElse { return null }
        }
        return AuthOwnedResult(pinned, value)
    }

    // Called under authTransitionMutex: makes [ctx] the session and starts its work.
    private fun startSession(ctx: E2EEAuthContext, refresh: String, me: UserProfile) {
        endSession()
        refreshToken = refresh
        ctx.api.setSession(ctx.accessToken, ctx.authLineage)
        _currentUser.value = me
        _e2eeAuthSlot.value = E2EEAuthSlot(ctx)
        val job = SupervisorJob(appScope.coroutineContext[Job])
        sessionJob = job
        val scope = CoroutineScope(appScope.coroutineContext + job)
        sessionScope = scope
        with(FinishLoginLockedLaunch(ctx, this, ws, signal)) { scope.launchFinishLoginWork() }
        ws.connect(ctx.accessToken, ctx.authLineage, scope)
        registerPlatformPushToken(ctx.api, scope)
        scope.launch { uploadE2EEKeys(ctx) }
        localStore?.let { store ->
            store.activateRuntimeOwnerToken(ctx.authLineage)
            scope.launch { store.claimCacheOwnership(ctx.userId, ctx.authLineage) }
        }
    }

    // Called under authTransitionMutex: stops the session's work and forgets it.
    private fun endSession() {
        sessionJob?.cancel()
        sessionJob = null
        ws.disconnect()
        signal.disconnect()
        api.setSession(null, null)
        refreshToken = ""
        _e2eeAuthSlot.value = E2EEAuthSlot(null)
        _currentUser.value = null
    }

    // No lock here: HermesApi calls this while a request (maybe one made under the lock) waits.
    private suspend fun adoptRefreshedTokens(owner: Any?, access: String, refresh: String) {
        val slot = _e2eeAuthSlot.value
        val old = slot.context?.takeIf { it.authLineage === owner } ?: return
        val ctx = E2EEAuthContext(old.api, access, old.userId, old.deviceId, old.authLineage)
        if (!_e2eeAuthSlot.compareAndSet(slot, E2EEAuthSlot(ctx))) return
        refreshToken = refresh
        sessionStore.save(SavedSession(old.api.baseUrl, access, refresh, old.userId, old.deviceId))
        ws.connect(access, old.authLineage, sessionScope)
    }

    // The login that asked for a sign-out of all devices: its own revocation is no expired session.
    @Volatile private var signingOutAll: Any? = null

    private fun endRevokedSession() {
        val own = signingOutAll != null && signingOutAll === currentLineage()
        logout()
        if (!own) emitTransient(I18n.get("errorText.sessionExpired"))
    }

    // ── Session restore at start-up ──

    private val _sessionRestore = MutableStateFlow(SessionRestore.Loading)
    val sessionRestore: StateFlow<SessionRestore> = _sessionRestore.asStateFlow()
    /** True only when start-up restored a session, so App may skip the sign-in pages. */
    private val _sessionRestoreAutoNavigate = MutableStateFlow(false)
    val sessionRestoreAutoNavigate: StateFlow<Boolean> = _sessionRestoreAutoNavigate.asStateFlow()

    /** Takes up the saved server and session: checks the token with /users/me, refreshing it once if refused. */
    suspend fun validateOrRecoverSession() {
        sessionStore.loadBaseUrl()?.let { useServer(it) }
        val restored = sessionStore.load()?.let { restoreSession(it) } ?: false
        // A sign-in finished while this ran has already settled the state.
        if (_sessionRestore.compareAndSet(SessionRestore.Loading, if (restored) SessionRestore.Restored else SessionRestore.NotRestored)) {
            _sessionRestoreAutoNavigate.value = restored
        }
    }

    private suspend fun restoreSession(saved: SavedSession): Boolean {
        useServer(saved.baseUrl)
        val lineage = Any()
        var ctx = E2EEAuthContext(api, saved.accessToken, saved.userId, saved.deviceId, lineage)
        var refresh = saved.refreshToken
        var me = fetchLoginMe(ctx)
        if (me.isUnauthorized() && refresh.isNotEmpty()) {
            val fresh = api.refresh(refresh)
            val auth = fresh.getOrElse {
                // A refused refresh token ends the saved session; an unreachable server keeps it.
                if (fresh.isUnauthorized()) sessionStore.clear()
                return false
            }
            ctx = E2EEAuthContext(api, auth.accessToken, saved.userId, saved.deviceId, lineage)
            refresh = auth.refreshToken
            sessionStore.save(saved.copy(accessToken = auth.accessToken, refreshToken = refresh))
            me = fetchLoginMe(ctx)
        }
        val profile = me.getOrElse {
            if (me.isUnauthorized()) sessionStore.clear()
            return false
        }
        return authTransitionMutex.withLock {
            if (_e2eeAuthSlot.value.context != null) return@withLock false
            startSession(ctx, refresh, profile)
            retryFailedOutbox(ctx) // what waited in the outbox before the restart goes now
            // The start-up cache read fills nothing once this session has started: the drafts come from here then.
            localStore?.takeIf { _drafts.value.isEmpty() && it.cacheOwnerId() == ctx.userId }?.let { _drafts.value = loadCachedDrafts(it) }
            true
        }
    }

    private fun Result<*>.isUnauthorized() = exceptionOrNull()?.message?.startsWith("HTTP 401") == true

    // ── Sign-in (AuthScreen's acceptLogin) and the signed-in user ──

    private val _currentUser = MutableStateFlow<UserProfile?>(null)
    val currentUser: StateFlow<UserProfile?> = _currentUser.asStateFlow()

    /** Takes over the session of a login the server granted: checks its token, saves it and starts it. */
    suspend fun completeLogin(auth: AuthResponse): Result<UserProfile> {
        val ctx = E2EEAuthContext(api, auth.accessToken, auth.userId, auth.deviceId, Any())
        val me = fetchLoginMe(ctx).getOrElse { return Result.failure(it) }
        authTransitionMutex.withLock {
            sessionStore.save(SavedSession(baseUrl, auth.accessToken, auth.refreshToken, auth.userId, auth.deviceId))
            startSession(ctx, auth.refreshToken, me)
        }
        _sessionRestoreAutoNavigate.value = false
        _sessionRestore.value = SessionRestore.Restored
        return Result.success(me)
    }

    suspend fun refreshCurrentUser() {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val me = pinnedAuthRequest(ctx, ::fetchLoginMe) ?: return
        authTransitionMutex.withLock {
            if (e2eeAuthContextForLineage(me.context) != null) _currentUser.value = me.value
        }
    }

    // ── Sign-out and account ──

    /**
     * Ends the session on this device: the pages see it at once, the saved tokens go right after.
     * Callers revoke it on the server first. A sign-in made meanwhile is left alone.
     */
    fun logout() {
        val ending = _e2eeAuthSlot.value
        _sessionRestoreAutoNavigate.value = false
        _sessionRestore.value = SessionRestore.NotRestored
        appScope.launch {
            authTransitionMutex.withLock {
                if (_e2eeAuthSlot.value !== ending) return@withLock
                endSession()
                sessionStore.clear()
            }
        }
    }

    /** Revokes every device of the account, this one included; throws when the server refuses. */
    suspend fun logoutAllDevices() {
        signingOutAll = currentLineage()
        api.logoutAll().onFailure { signingOutAll = null }.getOrThrow()
        logout()
    }

    suspend fun deleteAccount(): Result<Unit> = api.deleteAccount().onSuccess { logout() }

    /** On task removal (the call service's hook): the call in progress ends, and the sockets go down with the app. */
    suspend fun shutdownForExit() {
        coroutineScope { endActiveCall(this) }
        ws.disconnect()
        signal.disconnect()
    }

    // ── Login pipeline: FinishLoginLockedLaunch starts these four for each session ──

    suspend fun finishLoginLocked1(ws: WsClient, ctx: E2EEAuthContext) = collectLoginWsMessages(ws, ctx, this)

    suspend fun finishLoginLocked2(signal: NeteaseSignalClient, ctx: E2EEAuthContext) =
        collectLoginSignalMessages(signal, this, ctx)

    suspend fun finishLoginLocked3(ws: WsClient, ctx: E2EEAuthContext) = collectLoginWsEvents(ws, ctx, this)

    suspend fun finishLoginLocked4(signal: NeteaseSignalClient, ctx: E2EEAuthContext) =
        collectLoginSignalEvents(signal, this, ctx)

    // ── Realtime envelopes of a session (LoginWsMessageCollector, LoginSignalMessageCollector) ──

    /** Acts on one envelope of [ctx]'s login by its type; [source] is "WS" or "NeteaseSignal". */
    suspend fun handleRealtimeEnvelope(source: String, envelope: WsEnvelope, ctx: E2EEAuthContext) {
        when (envelope.type) {
            // The server revoked this device (sign-out elsewhere, kicked, account deleted); "logout" is this device's own sign-out.
            "session_revoked" -> if (e2eeAuthContextForLineage(ctx) != null) {
                if ((envelope.payload as? JsonObject)?.get("reason")?.jsonPrimitive?.contentOrNull == "logout") logout() else endRevokedSession()
            }
            else -> if (!handleGroupEvent(envelope)) handleChatEnvelope(envelope, ctx)
        }
    }

    // ── E2EE identity and keys of this device ──

    /** Creates the identity on first sign-in and uploads prekeys when the server holds none for this device (or [republish]: a restored identity). */
    private suspend fun uploadE2EEKeys(ctx: E2EEAuthContext, republish: Boolean = false) {
        val manager = e2eeRegistry.get(ctx.userId, ctx.deviceId)
        val held = pinnedAuthRequest(ctx, KeyCountOwnedRequest())?.value?.count ?: return
        if (held > 0 && manager.hasIdentity() && !republish) return
        val (registrationId, identityPub, identityPriv) = manager.loadIdentity()
            ?: E2EECrypto.generateEd25519().let { pair ->
                val id = Random.nextInt(1, 16380)
                manager.saveIdentity(id, pair.publicKey, pair.privateKey)
                Triple(id, pair.publicKey, pair.privateKey)
            }
        val keyId = platformCurrentTimeMillis() / 1000
        val signedPre = E2EECrypto.generateX25519()
        manager.saveSignedPrePriv(keyId, signedPre.privateKey)
        val oneTime = (0 until OPK_BATCH).map { i ->
            val pair = E2EECrypto.generateX25519()
            manager.saveOpkPriv(keyId * 100 + i, pair.privateKey)
            E2EEOneTimeKey(keyId * 100 + i, pair.publicKey.encodeBase64())
        }
        val request = UploadKeysRequest(
            E2EEIdentityKey(1, identityPub.encodeBase64(), registrationId),
            E2EESignedPreKey(keyId, signedPre.publicKey.encodeBase64(), E2EECrypto.ed25519Sign(identityPriv, signedPre.publicKey).encodeBase64()),
            oneTime,
            manager.ensureUserStaticKey().publicKey.encodeBase64(),
        )
        pinnedAuthRequest(ctx) { it.api.uploadKeys(request, it.accessToken) }
    }

    // ── Messages for the snackbar ──

    private val _transientMessage = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val transientMessage: SharedFlow<String> = _transientMessage.asSharedFlow()

    fun emitTransient(message: String) {
        _transientMessage.tryEmit(message)
    }

    // ── Realtime log (WsLogScreen) ──

    private val _wsLog = MutableStateFlow<List<String>>(emptyList())
    val wsLog: StateFlow<List<String>> = _wsLog.asStateFlow()

    fun appendWsLog(line: String) = _wsLog.update { (it + line).takeLast(500) }

    fun clearWsLog() {
        _wsLog.value = emptyList()
    }

    // ── Chat to open, asked for by a notification tap ──

    internal val _pendingChatNavigation = MutableStateFlow<Long?>(null)
    val pendingChatNavigation: StateFlow<Long?> = _pendingChatNavigation.asStateFlow()

    fun consumePendingChatNavigation() {
        _pendingChatNavigation.value = null
    }

    // ── Appearance and language (saved as plain prefs) ──

    private val _themeMode = MutableStateFlow("system")
    val themeMode: StateFlow<String> = _themeMode.asStateFlow()
    private val _fontScale = MutableStateFlow(1f)
    val fontScale: StateFlow<Float> = _fontScale.asStateFlow()

    fun setThemeMode(mode: String) {
        _themeMode.value = mode
        appScope.launch { sessionStore.savePref(PREF_THEME, mode) }
    }

    fun setFontScale(scale: Float) {
        _fontScale.value = scale
        appScope.launch { sessionStore.savePref(PREF_FONT_SCALE, scale.toString()) }
    }

    fun setAppLang(lang: Lang) {
        I18n.setLang(lang)
        appScope.launch { sessionStore.savePref(PREF_LANG, lang.code) }
    }

    // ── App lock: a PIN (kept as its SHA-256 in the encrypted prefs) asked for at start and on lockApp ──

    private val _appLocked = MutableStateFlow(false)
    val appLocked: StateFlow<Boolean> = _appLocked.asStateFlow()
    private val _hasAppLock = MutableStateFlow(false)
    val hasAppLock: StateFlow<Boolean> = _hasAppLock.asStateFlow()
    @Volatile private var appLockHash: String? = null
    // Set once the PIN is changed here, so the start-up read does not undo the change.
    @Volatile private var appLockTouched = false

    fun setAppLockPin(pin: String) {
        val hash = pinHash(pin)
        appLockTouched = true
        appLockHash = hash
        _hasAppLock.value = true
        appScope.launch { sessionStore.saveSecurePref(SECURE_APP_LOCK, hash) }
    }

    fun clearAppLock() {
        appLockTouched = true
        appLockHash = null
        _hasAppLock.value = false
        _appLocked.value = false
        appScope.launch { sessionStore.removeSecurePref(SECURE_APP_LOCK) }
    }

    fun lockApp() {
        if (appLockHash != null) _appLocked.value = true
    }

    /** Unlocks when [pin] is the app-lock PIN; false otherwise. */
    fun unlockApp(pin: String): Boolean {
        val ok = appLockHash != null && appLockHash == pinHash(pin)
        if (ok) _appLocked.value = false
        return ok
    }

    private fun pinHash(pin: String): String =
        MessageDigest.getInstance("SHA-256").digest(pin.toByteArray()).joinToString("") { "%02x".format(it) }

    private suspend fun loadLocalSettings() {
        sessionStore.loadPref(PREF_THEME)?.let { _themeMode.compareAndSet("system", it) }
        sessionStore.loadPref(PREF_FONT_SCALE)?.toFloatOrNull()?.let { _fontScale.compareAndSet(1f, it) }
        I18n.setLang(sessionStore.loadPref(PREF_LANG)?.let { Lang.fromCode(it) } ?: Lang.DEFAULT)
        val hash = sessionStore.loadSecurePref(SECURE_APP_LOCK)
        if (!appLockTouched && hash != null) {
            appLockHash = hash
            _hasAppLock.value = true
            _appLocked.value = true
        }
    }

    // ── lists: conversations, contacts, groups, blocks, profiles ──

    internal val _conversations = MutableStateFlow<List<Conversation>>(emptyList())
    val conversations: StateFlow<List<Conversation>> = _conversations.asStateFlow()
    internal val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts: StateFlow<List<Contact>> = _contacts.asStateFlow()
    internal val _incomingContacts = MutableStateFlow<List<IncomingContact>>(emptyList())
    val incomingContacts: StateFlow<List<IncomingContact>> = _incomingContacts.asStateFlow()
    private val _groups = MutableStateFlow<List<Group>>(emptyList())
    val groups: StateFlow<List<Group>> = _groups.asStateFlow()
    private val _blockList = MutableStateFlow<List<BlockEntry>>(emptyList())
    val blockList: StateFlow<List<BlockEntry>> = _blockList.asStateFlow()
    /** Profiles met in the contact lists, by user id. */
    private val _profileCache = MutableStateFlow<Map<Long, UserProfile>>(emptyMap())
    val profileCache: StateFlow<Map<Long, UserProfile>> = _profileCache.asStateFlow()
    /** Conversations whose empty preview was already backfilled once in this session. */
    val previewBackfillMutex = Mutex()
    val previewBackfillAttempted: MutableSet<Long> = mutableSetOf()
    /** Messages read from the local cache for searching; SearchScreen empties it on entry. */
    private val localSearchCache = java.util.concurrent.ConcurrentHashMap<Long, List<Message>>()

    /** The client that loads avatars and pictures. */
    val httpClient: HttpClient get() = api.mediaClient

    private fun listsContext(): E2EEAuthContext? = e2eeAuthSlot.value.context

    /** Runs [write] under the auth lock if [ctx] is still the session; false when it is not. */
    private suspend fun writeIfCurrent(ctx: E2EEAuthContext, write: () -> Unit): Boolean =
        authTransitionMutex.withLock { e2eeAuthContextIsCurrent(ctx).also { if (it) write() } }

    /** Every page of the conversation list, then previews backfilled for those that show none. */
    suspend fun loadConversations(ctx: E2EEAuthContext? = null) {
        var owner = ctx ?: listsContext() ?: return
        val offset = Ref.IntRef()
        val all = ArrayList<Conversation>()
        while (true) {
            val page = pinnedAuthRequest(owner) { it.fetchConversationsPage(offset) } ?: return
            owner = page.context
            all += page.value.conversations
            if (!page.value.hasMore || page.value.conversations.isEmpty()) break
            offset.element += page.value.conversations.size
        }
        val list = all.distinctBy { it.id }
        if (!writeIfCurrent(owner) {
                _conversations.value = list
                localStore?.saveConversations(list, owner.userId, owner.authLineage)
            }) return
        val targets = list.filter { it.lastMessage.isBlank() || isPrefixOnly(it.lastMessage) }.associate { it.id to it.lastMessage }
        if (targets.isNotEmpty()) appScope.launch { backfillEmptyPreviewsBody(targets, owner) }
    }

    /** The list line of [msg]: its text, or its kind in brackets. */
    suspend fun convPreviewFor(convId: Long, msg: Message, myUserId: Long): String? =
        if (msg.type == "text") msg.content else "[${msg.type}]"

    suspend fun deleteConversation(convId: Long) {
        api.deleteConversation(convId)
            .onSuccess { forgetConversation(convId, drop = true) }
            .onFailure { emitTransient(it.toUserMessage()) }
    }

    /** Clears the history on the server (for this user) and here. */
    suspend fun clearConversationMessages(convId: Long) {
        api.clearConversation(convId, "me")
            .onSuccess { forgetConversation(convId, drop = false) }
            .onFailure { emitTransient(it.toUserMessage()) }
    }

    private suspend fun forgetConversation(convId: Long, drop: Boolean) {
        val ctx = listsContext() ?: return
        localSearchCache.remove(convId)
        writeIfCurrent(ctx) {
            _messages.update { it - convId }
            _conversations.update { list ->
                if (drop) list.filterNot { it.id == convId }
                else list.map { if (it.id == convId) it.copy(lastMessage = "", unreadCount = 0) else it }
            }
            localStore?.clearMessages(convId, ctx.userId, ctx.authLineage)
            localStore?.saveConversations(_conversations.value, ctx.userId, ctx.authLineage)
        }
    }

    /** Contacts and the requests of those who added this user, both at once. */
    suspend fun loadContacts() {
        val ctx = listsContext() ?: return
        coroutineScope {
            launch(block = ContactsAuthSave(this@AppState, ctx))
            launch(block = IncomingContactsAuthUpdate(this@AppState, ctx))
        }
        val met = _contacts.value.mapNotNull { c -> c.profile?.let { c.contactId to it } } +
            _incomingContacts.value.mapNotNull { c -> c.profile?.let { c.userId to it } }
        _profileCache.update { it + met }
    }

    suspend fun setContactAlias(userId: Long, alias: String): Result<Unit> =
        api.setContactAlias(userId, alias).onSuccess { loadContacts() }

    suspend fun loadGroups() {
        val ctx = listsContext() ?: return
        val res = pinnedAuthRequest(ctx) { it.api.getGroups(it.accessToken) } ?: return
        writeIfCurrent(res.context) { _groups.value = res.value.groups }
    }

    /** Creates a group (throws when refused) and reloads the groups and chats. */
    suspend fun createGroup(name: String, description: String?): Group {
        val group = api.createGroup(name, description ?: "").getOrThrow()
        loadGroups()
        loadConversations()
        return group
    }

    /** Joins by a pasted invite link or its token (throws when refused). */
    suspend fun acceptInvite(link: String): JoinGroupResult {
        val result = api.joinByInviteLink(InviteLinks.extractToken(link)).getOrThrow()
        if (result.status == "joined") {
            loadGroups()
            loadConversations()
        }
        return result
    }

    suspend fun loadBlockList() {
        val ctx = listsContext() ?: return
        val res = pinnedAuthRequest(ctx) { it.api.getBlockList(it.accessToken) } ?: return
        writeIfCurrent(res.context) { _blockList.value = res.value.blocks }
    }

    /** Unblocks and reloads the list; a refusal is shown, not thrown. */
    suspend fun unblockUser(userId: Long) {
        api.unblockUser(userId)
            .onSuccess { loadBlockList() }
            .onFailure { emitTransient(it.toUserMessage()) }
    }

    /** Messages held here or in the local cache whose text holds [query], newest first. */
    suspend fun searchLocalMessagesGlobal(query: String, limit: Int): List<LocalMessageHit> {
        val held = _messages.value
        val ids = held.keys + _conversations.value.map { it.id }
        return ids.flatMap { convId ->
            val cached = localSearchCache.getOrPut(convId) { localStore?.loadAllMessages(convId) ?: emptyList() }
            (cached + held[convId].orEmpty()).distinctBy { it.seq }
                .filter { it.content.contains(query, ignoreCase = true) }
                .map { LocalMessageHit(convId, it) }
        }.sortedWith(SearchLocalMessagesGlobalComparator()).take(limit)
    }

    suspend fun clearLocalSearchCache() = localSearchCache.clear()

    /** A search hit: a message and its conversation. */
    data class LocalMessageHit(val convId: Long, val message: Message)

    companion object {
        /** True when a preview is only a sender prefix such as "Alice: " with nothing after it. */
        fun isPrefixOnly(preview: String): Boolean = preview.trimEnd().let { it.endsWith(':') || it.endsWith('：') }

        /**
         * One step of an outbox retry round that started at [value] (ms): launches the send of
         * [message] and returns its Job; an entry queued after the round began is left to its own try.
         */
        fun processOutboxEntryLambda(state: AppState, context: E2EEAuthContext, message: OutboxMessage, value: Long): Any? =
            if (message.createdAt > value) null else state.sessionScope.launch { state.sendOutboxItem(context, message) }
    }

    init {
        // The lists of a session go when it ends (not when a token refresh renews it).
        appScope.launch {
            var lineage: Any? = null
            e2eeAuthSlot.collect { slot ->
                val now = slot.context?.authLineage
                if (lineage != null && now !== lineage) {
                    _conversations.value = emptyList()
                    _contacts.value = emptyList()
                    _incomingContacts.value = emptyList()
                    _groups.value = emptyList()
                    _blockList.value = emptyList()
                    _profileCache.value = emptyMap()
                    previewBackfillMutex.withLock { previewBackfillAttempted.clear() }
                    localSearchCache.clear()
                }
                lineage = now
            }
        }
    }

    // ── groups: invite links (also opened as deep links) and the realtime events of groups ──

    /** An invite token opened before sign-in; PendingJoinTokenCollector joins with it once a profile is loaded. */
    @Volatile var pendingJoinToken: String? = null

    /** An opened invite link: joins at once when signed in, else keeps the token for after sign-in. */
    suspend fun handleInviteToken(token: String) {
        if (currentUser.value == null) pendingJoinToken = token else joinWithInviteToken(token)
    }

    /** Joins (or asks to join) the group of an invite token and says how it went. */
    suspend fun joinWithInviteToken(token: String) {
        api.joinByInviteLink(token)
            .onSuccess { r ->
                emitTransient(when (r.status) {
                    "joined" -> I18n.get("groups.joined").replace("{name}", r.group?.name.orEmpty())
                    "pending" -> I18n.get("groups.joinPending")
                    "already_pending" -> I18n.get("groups.joinAlreadyPending")
                    else -> I18n.get("groups.unknownStatus").replace("{n}", r.status)
                })
                loadGroups()
                loadConversations()
            }
            .onFailure { emitTransient(I18n.get("groups.joinFailed") + "：" + it.toUserMessage()) }
    }

    private val _groupEvents = MutableSharedFlow<Long>(extraBufferCapacity = 16)
    /** Ids of groups whose info, members or join requests changed; an open group page reloads them. */
    val groupEvents: SharedFlow<Long> = _groupEvents.asSharedFlow()

    /** Takes a group event of the realtime channel (false for any other): reloads the lists and tells [groupEvents]. */
    suspend fun handleGroupEvent(envelope: WsEnvelope): Boolean {
        val payload = envelope.payload as? JsonObject
        val groupId = when (envelope.type) {
            "group_updated" -> payload?.get("id")
            "group_members_changed", "group_disbanded", "join_request", "join_request_handled" -> payload?.get("group_id")
            else -> return false
        }?.jsonPrimitive?.longOrNull ?: 0L
        loadGroups()
        if (envelope.type != "join_request") loadConversations()
        _groupEvents.emit(groupId)
        return true
    }

    // ── chat: messages, sending (end-to-end encrypted where keys allow), outbox, drafts, read receipts, typing, realtime message events ──

    /**
     * A text message the server has not taken yet: sent at once, kept here while it goes and after
     * a failed try ([failed]) until it is sent on a retry or cancelled.
     */
    @Serializable
    data class OutboxMessage(
        val localId: Long,
        val convId: Long,
        val text: String = "",
        val replyToSeq: Long? = null,
        val mentions: List<Long> = emptyList(),
        val autoDestroySeconds: Int? = null,
        val autoDestroyMode: String? = null,
        val createdAt: Long = 0,
        val failed: Boolean = false,
    ) {
        /** The id the server knows a retry by (client_msg_id); the same number as [localId]. */
        val clientMsgId: Long get() = localId
    }


    /** Loaded messages of each conversation (conv id → messages by ascending seq). */
    internal val _messages = MutableStateFlow<Map<Long, List<Message>>>(emptyMap())
    val messages: StateFlow<Map<Long, List<Message>>> = _messages.asStateFlow()
    // False once the server said a conversation has no older page.
    private val hasOlder = java.util.concurrent.ConcurrentHashMap<Long, Boolean>()
    // Conversations that show only what the local cache held: the server's newest page replaces it.
    private val cachedOnly = java.util.concurrent.ConcurrentHashMap.newKeySet<Long>()
    private val _outbox = MutableStateFlow<Map<Long, List<OutboxMessage>>>(emptyMap())
    val outbox: StateFlow<Map<Long, List<OutboxMessage>>> = _outbox.asStateFlow()
    /** Unsent composer text per conversation. */
    internal val _drafts = MutableStateFlow<Map<Long, String>>(emptyMap())
    val drafts: StateFlow<Map<Long, String>> = _drafts.asStateFlow()
    // conv id → (user id → time (ms) until which that user shows as typing)
    private val _typing = MutableStateFlow<Map<Long, Map<Long, Long>>>(emptyMap())
    val typing: StateFlow<Map<Long, Map<Long, Long>>> = _typing.asStateFlow()
    // conv id → (user id → the seq that user has read up to)
    private val _readStates = MutableStateFlow<Map<Long, Map<Long, Long>>>(emptyMap())
    val readStates: StateFlow<Map<Long, Map<Long, Long>>> = _readStates.asStateFlow()
    private val _recentEmojis = MutableStateFlow<List<String>>(emptyList())
    val recentEmojis: StateFlow<List<String>> = _recentEmojis.asStateFlow()
    // Message id → its plaintext: a ratchet message opens only once, and the sending device never can.
    private val plaintextCache = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val decryptMutex = Mutex()
    // Held while a group sender counter is read and advanced, so no two sends take the same one.
    private val groupCounterMutex = Mutex()
    private val messageJson = Json { ignoreUnknownKeys = true; isLenient = true }
    @Volatile private var clientConfig: ClientConfig? = null

    fun decodeMessage(payload: JsonElement): Message = messageJson.decodeFromJsonElement(Message.serializer(), payload)

    fun isCurrentWsOwner(owner: Any): Boolean = owner === currentLineage()

    fun isUserActivelyPresent(): Boolean =
        AppForegroundBridge.isForeground && UserActivityTracker.millisSinceLastInteraction() < ACTIVE_PRESENCE_WINDOW_MS

    fun setDraft(convId: Long, text: String) {
        _drafts.update { if (text.isBlank()) it - convId else it + (convId to text) }
        val ctx = _e2eeAuthSlot.value.context ?: return
        localStore?.saveDraft(convId, text, ctx.userId, ctx.authLineage)
    }

    /** Shows the newest messages the local cache holds for [convId] while none is loaded (until the server answers). */
    suspend fun showCachedMessages(convId: Long) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val cached = localStore?.loadMessagesTailOwned(convId, 50, ctx.userId, ctx.authLineage).orEmpty()
        rememberCachedPlaintext(cached)
        if (cached.isNotEmpty()) writeIfCurrent(ctx) {
            if (_messages.value[convId].isNullOrEmpty()) {
                _messages.update { it + (convId to cached) }
                cachedOnly += convId
            }
        }
    }

    /** Loads the newest page of [convId]; older pages already loaded stay. */
    suspend fun loadMessages(convId: Long) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val page = pinnedAuthRequest(ctx, MessagesOwnedRequest(convId)) ?: return
        mergeMessages(convId, page, newest = true)
    }

    /** Loads the page before the oldest loaded message (from the local cache when the server can't give it); false when there is none. */
    suspend fun loadOlderMessages(convId: Long): Boolean {
        val ctx = _e2eeAuthSlot.value.context ?: return false
        val oldest = _messages.value[convId]?.firstOrNull()?.seq ?: return false
        if (hasOlder[convId] == false) return false
        val page = pinnedAuthRequest(ctx, OlderMessagesOwnedRequest(convId, oldest)) ?: return showCachedOlderMessages(convId, oldest, ctx)
        return mergeMessages(convId, page, newest = false) && page.value.messages.isNotEmpty()
    }

    // The page before [oldest] that the local cache holds for the signed-in owner, added to what is shown.
    private suspend fun showCachedOlderMessages(convId: Long, oldest: Long, ctx: E2EEAuthContext): Boolean {
        val cached = localStore?.loadMessagesBeforeOwned(convId, oldest, 50, ctx.userId, ctx.authLineage).orEmpty()
        rememberCachedPlaintext(cached)
        return cached.isNotEmpty() && writeIfCurrent(ctx) {
            _messages.update { all -> all + (convId to (all[convId].orEmpty() + cached).distinctBy { it.seq }.sortedWith(MessageSeqComparator<Message>())) }
        }
    }

    // A ratchet message opens only once: the server's copy of one shows the plaintext cached here.
    private fun rememberCachedPlaintext(cached: List<Message>) =
        cached.forEach { if (it.e2ee && it.content.isNotEmpty() && it.content != I18n.get("e2ee.messageUnreadable")) plaintextCache.putIfAbsent(it.id, it.content) }

    /** Pages back until [seq] is loaded; true when it is. */
    suspend fun loadMessagesUntilSeq(convId: Long, seq: Long): Boolean {
        if (_messages.value[convId].isNullOrEmpty()) loadMessages(convId)
        while ((_messages.value[convId]?.firstOrNull()?.seq ?: return false) > seq) {
            if (!loadOlderMessages(convId)) break
        }
        return _messages.value[convId].orEmpty().any { it.seq == seq }
    }

    private suspend fun mergeMessages(convId: Long, page: AuthOwnedResult<MessagesResponse>, newest: Boolean): Boolean {
        val shown = try {
            page.value.messages.map { toDisplayMessage(convId, it, true, page.context) }
        } catch (_: E2EEGenerationChangedException) {
            return false
        }
        return authTransitionMutex.withLock {
            if (e2eeAuthContextForLineage(page.context) == null) return@withLock false
            val low = shown.minOfOrNull { it.seq } ?: if (newest) 0L else Long.MAX_VALUE
            val replacesCache = newest && cachedOnly.remove(convId)
            _messages.update { all ->
                // The newest page replaces what it covers (a message deleted for me drops out), and
                // all of a cached tail; an older page only adds.
                val kept = all[convId].orEmpty().filter { if (newest) !replacesCache && it.seq < low else shown.none { s -> s.seq == it.seq } }
                all + (convId to (kept + shown).sortedWith(MessageSeqComparator<Message>()))
            }
            localStore?.saveMessages(convId, shown, page.context.userId, page.context.authLineage)
            if (!newest || !hasOlder.containsKey(convId)) hasOlder[convId] = page.value.hasMore
            true
        }
    }

    /** Shows [msg] in its conversation once decrypted (see appendMessageAsync). */
    fun appendMessage(convId: Long, msg: Message) {
        val owner = _e2eeAuthSlot.value.context
        sessionScope.launch { appendMessageAsync(this@AppState, owner, convId, msg) }
    }

    fun appendMessageResolved(convId: Long, msg: Message, owner: E2EEAuthContext?) {
        _messages.update { all ->
            val list = all[convId].orEmpty().filter { it.seq != msg.seq } + msg
            all + (convId to list.sortedWith(MessageSeqComparator<Message>()))
        }
        if (owner != null) localStore?.saveMessages(convId, listOf(msg), owner.userId, owner.authLineage)
    }

    private fun updateMessage(convId: Long, seq: Long, change: (Message) -> Message?) {
        _messages.update { all ->
            val list = all[convId] ?: return@update all
            all + (convId to list.mapNotNull { if (it.seq == seq) change(it) else it })
        }
        // The local cache follows: the changed message, or none where it went.
        val ctx = _e2eeAuthSlot.value.context ?: return
        val now = (_messages.value[convId] ?: return).firstOrNull { it.seq == seq }
        if (now != null) localStore?.saveMessages(convId, listOf(now), ctx.userId, ctx.authLineage)
        else localStore?.deleteMessage(convId, seq, ctx.userId, ctx.authLineage)
    }

    /** "me": the message goes from this list; "all": it stays as a deleted stub without its content. */
    fun markMessageDeletedLocally(convId: Long, seq: Long, scope: String) = updateMessage(convId, seq) { m ->
        plaintextCache.remove(m.id)
        if (scope == "me") null
        else m.copy(content = "", mediaKey = "", thumbnailKey = "", fileName = "", pollOptions = emptyList(), deleteScope = scope,
            deletedAt = m.deletedAt ?: java.time.Instant.ofEpochMilli(platformCurrentTimeMillis()).toString())
    }

    fun applyReactionLocally(convId: Long, seq: Long, emoji: String, add: Boolean) = updateMessage(convId, seq) { m ->
        val old = m.reactions.firstOrNull { it.emoji == emoji }
        val next = when {
            add && old == null -> m.reactions + ReactionAggregate(emoji, 1, true)
            add && !old!!.mine -> m.reactions.map { if (it === old) it.copy(count = it.count + 1, mine = true) else it }
            !add && old?.mine == true -> m.reactions.mapNotNull { if (it === old) it.copy(count = it.count - 1, mine = false).takeIf { r -> r.count > 0 } else it }
            else -> m.reactions
        }
        m.copy(reactions = next)
    }

    fun updateMessageContentLocally(convId: Long, seq: Long, text: String) = updateMessage(convId, seq) { m ->
        if (m.e2ee) plaintextCache[m.id] = text
        m.copy(content = text, isEdited = true)
    }

    fun votePoll(convId: Long, seq: Long, options: List<Int>) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        sessionScope.launch {
            ctx.api.votePoll(convId, seq, options, ctx.accessToken)
                .onSuccess { updated -> updateMessage(convId, seq) { it.withPollOf(updated) } }
                .onFailure { emitTransient(it.toUserMessage()) }
        }
    }

    private fun Message.withPollOf(o: Message) =
        copy(pollVoteCounts = o.pollVoteCounts, pollVoterCount = o.pollVoterCount, pollVotes = o.pollVotes)

    /** Puts [emoji] first among the recently used ones (at most 24) and returns them. */
    fun pushRecentEmoji(emoji: String, recent: List<String>): List<String> =
        (listOf(emoji) + recent.filter { it != emoji }).take(24).also { _recentEmojis.value = it }

    /** Marks [convId] read up to its newest loaded message, then refreshes the conversation list. */
    suspend fun markReadAndRefresh(convId: Long) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val seq = _messages.value[convId]?.maxOfOrNull { it.seq }?.takeIf { it > 0 } ?: return
        pinnedAuthRequest(ctx) { it.api.markRead(convId, seq, it.accessToken) } ?: return
        _readStates.update { it + (convId to (it[convId].orEmpty() + (ctx.userId to seq))) }
        loadConversations(ctx)
    }

    suspend fun loadReadStates(convId: Long) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val states = pinnedAuthRequest(ctx) { it.api.getReadStates(convId, it.accessToken) } ?: return
        _readStates.update { it + (convId to states.value.states.associate { s -> s.userId to s.readSeq }) }
    }

    // ── chat: sending and the outbox ──

    /** Sends a text through the outbox: it shows there until the server has it, and stays (failed) if it can't go. */
    suspend fun sendTextMessage(convId: Long, text: String, replyToSeq: Long?, mentions: List<Long>, autoDestroySeconds: Int?, autoDestroyMode: String?) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val item = OutboxMessage(Random.nextLong(1, Long.MAX_VALUE), convId, text, replyToSeq, mentions, autoDestroySeconds, autoDestroyMode, platformCurrentTimeMillis())
        _outbox.update { it + (convId to (it[convId].orEmpty() + item)) }
        storeOutbox(item.localId, item)
        sendOutboxItem(ctx, item)
    }

    /** Sends a poll; polls go plain, since the server counts the votes. */
    suspend fun sendPoll(convId: Long, question: String, options: List<String>, allowMultiple: Boolean, anonymous: Boolean, correctIndex: Int?) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val request = SendMessageRequest(
            content = question, type = "poll", pollOptions = options, pollAllowMultiple = allowMultiple,
            pollAnonymous = anonymous, pollCorrectOption = correctIndex,
        )
        ctx.api.sendMessage(convId, request, ctx.accessToken)
            .onSuccess { appendMessageAsync(this, ctx, convId, it) }
            .onFailure { emitTransient(I18n.get("chat.sendFailed").replace("{msg}", it.toUserMessage())) }
    }

    private suspend fun sendOutboxItem(ctx: E2EEAuthContext, item: OutboxMessage) {
        val sent = pinnedAuthRequest(ctx) { c -> runCatching { textRequest(c, item) }.mapCatching { c.api.sendMessage(item.convId, it, c.accessToken).getOrThrow() } }
        if (sent == null) {
            editOutbox(item.convId, item.localId) { it.copy(failed = true) }
            return
        }
        val msg = sent.value
        if (msg.e2ee) plaintextCache[msg.id] = item.text
        appendMessageAsync(this, sent.context, item.convId, msg)
        editOutbox(item.convId, item.localId) { null }
    }

    private fun editOutbox(convId: Long, localId: Long, change: (OutboxMessage) -> OutboxMessage?) {
        _outbox.update { all ->
            val list = all[convId].orEmpty().mapNotNull { if (it.localId == localId) change(it) else it }
            if (list.isEmpty()) all - convId else all + (convId to list)
        }
        storeOutbox(localId, _outbox.value[convId]?.firstOrNull { it.localId == localId })
    }

    // The local cache keeps the outbox over a restart (while a user owns it); null deletes the entry.
    private fun storeOutbox(localId: Long, item: OutboxMessage?) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val store = localStore ?: return
        if (item == null) store.deleteOutboxItem(localId, ctx.userId, ctx.authLineage)
        else store.saveOutboxItem(item, ctx.userId, ctx.authLineage)
    }

    fun retryOutboxMessage(convId: Long, localId: Long) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val item = _outbox.value[convId]?.firstOrNull { it.localId == localId } ?: return
        editOutbox(convId, localId) { it.copy(failed = false) }
        sessionScope.launch { sendOutboxItem(ctx, item) }
    }

    fun removeOutboxMessage(convId: Long, localId: Long) = editOutbox(convId, localId) { null }

    /** Sends the failed outbox entries again, in order (after a reconnect or a restart); called under authTransitionMutex. */
    suspend fun retryFailedOutbox(ctx: E2EEAuthContext) {
        val round = platformCurrentTimeMillis()
        // Entries the local cache kept from before a restart join as failed ones (when the cache is this user's).
        localStore?.takeIf { it.cacheOwnerId() == ctx.userId }?.let { store ->
            val held = _outbox.value.values.flatten().map { it.localId }.toSet()
            loadCachedOutbox(store).filter { it.localId !in held }.forEach { m ->
                _outbox.update { it + (m.convId to (it[m.convId].orEmpty() + m.copy(failed = true))) }
            }
        }
        val failed = _outbox.value.values.flatten().filter { it.failed }.sortedBy { it.createdAt }
        if (failed.isEmpty()) return
        failed.forEach { m -> editOutbox(m.convId, m.localId) { it.copy(failed = false) } }
        sessionScope.launch { failed.forEach { m -> (ProcessOutboxEntryAction(this@AppState, ctx, m, round)() as? Job)?.join() } }
    }

    // The request for a text: sealed for each device of a direct chat, or with the group's sender key;
    // plain in channels and when the peer has no keys yet. A failed key lookup fails the send.
    private suspend fun textRequest(ctx: E2EEAuthContext, item: OutboxMessage): SendMessageRequest {
        val plain = SendMessageRequest(
            content = item.text, replyToSeq = item.replyToSeq, mentions = item.mentions,
            autoDestroySeconds = item.autoDestroySeconds, autoDestroyMode = item.autoDestroyMode, clientMsgId = item.clientMsgId.toString(),
        )
        val config = clientConfig ?: (ctx.fetchClientConfig().getOrNull() ?: ClientConfig()).also { clientConfig = it }
        val conv = conversations.value.firstOrNull { it.id == item.convId }
            ?: run { loadConversations(ctx); conversations.value.firstOrNull { it.id == item.convId } }
        if (!config.e2eeEnabled || conv == null) return plain
        val bytes = item.text.encodeToByteArray()
        return when (conv.type) {
            1 -> {
                val envelopes = sealForDevices(ctx, listOf(conv.otherUserId, ctx.userId), bytes)
                if (envelopes.none { it.userId == conv.otherUserId }) {
                    check(!config.e2eeEnforced) { "no encryption keys for this chat" }
                    plain
                } else plain.copy(content = "", e2ee = true, deviceId = ctx.deviceId, envelopes = envelopes)
            }
            2 -> sealForGroup(ctx, item.convId, bytes).let { m ->
                plain.copy(content = "", e2ee = true, deviceId = ctx.deviceId, ciphertext = m.ciphertext, ratchetHeader = m.header, keyId = m.dist)
            }
            else -> plain
        }
    }

    private fun lineageIsCurrent(ctx: E2EEAuthContext): () -> Boolean = { e2eeAuthContextForLineage(ctx) != null }

    // One double-ratchet envelope per device of [userIds] (this device left out).
    private suspend fun sealForDevices(ctx: E2EEAuthContext, userIds: List<Long>, bytes: ByteArray): List<E2EEEnvelope> {
        val manager = e2eeRegistry.get(ctx.userId, ctx.deviceId)
        return userIds.distinct().flatMap { uid ->
            // A failed lookup fails the send (it stays in the outbox) rather than going out plain.
            val bundles = ctx.api.getKeyBundles(uid, ctx.accessToken).getOrThrow().devices
            bundles.mapNotNull { b ->
                val device = b.deviceId.toLongOrNull() ?: return@mapNotNull null
                if (uid == ctx.userId && device == ctx.deviceId) return@mapNotNull null
                if (!manager.ensureSession(uid, b, lineageIsCurrent(ctx))) return@mapNotNull null
                manager.encryptFor(uid, device, bytes, lineageIsCurrent(ctx))
                    ?.let { E2EEEnvelope(it.userId, it.deviceId, it.keyId, it.ciphertext, it.ratchetHeader) }
            }
        }
    }

    private class GroupSealed(val ciphertext: String, val header: String, val dist: String)

    // Encrypts with this device's sender key of the group's current epoch, making and distributing
    // one (sealed to every member device's signed prekey) when there is none yet.
    private suspend fun sealForGroup(ctx: E2EEAuthContext, convId: Long, bytes: ByteArray): GroupSealed {
        val recipients = recipientsCall(ctx, convId).getOrThrow()
        val epoch = recipients.state?.keyEpoch ?: 1L
        val distPref = groupSenderDistributionPref(ctx.userId, ctx.deviceId, convId, epoch)
        var dist = sessionStore.loadSecurePref(distPref)
        var key = dist?.let { sessionStore.loadSecurePref(groupSenderKeyPref(ctx.userId, ctx.deviceId, convId, epoch, it)) }
        if (dist == null || key == null || recipients.state?.rotationNeeded == true) {
            val newDist = E2EECrypto.randomBytes(16).joinToString("") { "%02x".format(it) }
            val senderKey = GroupE2EE.newSenderKey()
            val envelopes = recipients.recipients.mapNotNull { r ->
                val spk = r.signedPreKey ?: return@mapNotNull null
                val sealed = GroupE2EE.sealSenderKey(senderKey, spk.publicKey.decodeBase64Bytes(), convId, epoch)
                GroupSenderKeyEnvelopeInput(r.userId, r.deviceId, spk.keyId, sealed.ciphertext, sealed.ratchetHeader)
            }
            val version = recipients.state?.keyVersion.orEmpty()
            ctx.api.uploadGroupSenderKeys(convId, epoch, version, newDist, envelopes, ctx.accessToken).getOrThrow()
            if (!lineageIsCurrent(ctx)()) throw E2EEGenerationChangedException()
            dist = newDist
            key = senderKey.encodeBase64()
            sessionStore.saveSecurePref(groupSenderKeyPref(ctx.userId, ctx.deviceId, convId, epoch, dist), key)
            sessionStore.saveSecurePref(distPref, dist)
        }
        val counterPref = groupSenderCounterPref(ctx.userId, ctx.deviceId, convId, epoch, dist)
        val n = groupCounterMutex.withLock {
            ((sessionStore.loadSecurePref(counterPref)?.toLongOrNull() ?: 0) + 1).also { sessionStore.saveSecurePref(counterPref, it.toString()) }
        }
        val m = GroupE2EE.encryptMessage(key.decodeBase64Bytes(), bytes, epoch, n, dist)
        return GroupSealed(m.ciphertext, m.header, dist)
    }

    // ── chat: showing a message (decryption) ──

    /**
     * [msg] as it is shown: an encrypted one with its plaintext (or the "unreadable" text). Throws
     * E2EEGenerationChangedException when [owner]'s login is over.
     */
    suspend fun toDisplayMessage(convId: Long, msg: Message, decrypt: Boolean, owner: E2EEAuthContext?): Message {
        if (!msg.e2ee || msg.deletedAt != null) return msg
        if (msg.isEdited && msg.content.isNotEmpty()) return msg
        plaintextCache[msg.id]?.let { return msg.copy(content = it) }
        if (!decrypt) return msg
        val ctx = (if (owner != null) e2eeAuthContextForLineage(owner) else _e2eeAuthSlot.value.context)
            ?: throw E2EEGenerationChangedException()
        val text = decryptMutex.withLock {
            plaintextCache[msg.id] ?: openMessage(ctx, convId, msg)?.decodeToString()?.also { plaintextCache[msg.id] = it }
        }
        return msg.copy(content = text ?: I18n.get("e2ee.messageUnreadable"))
    }

    private suspend fun openMessage(ctx: E2EEAuthContext, convId: Long, msg: Message): ByteArray? {
        val envelope = msg.envelopes.firstOrNull { it.userId == ctx.userId && it.deviceId == ctx.deviceId }
        if (envelope != null) {
            return e2eeRegistry.get(ctx.userId, ctx.deviceId)
                .decryptFrom(msg.senderId, msg.deviceId, envelope.ratchetHeader, envelope.ciphertext, isCurrent = lineageIsCurrent(ctx))
        }
        if (msg.ciphertext.isEmpty()) return null
        val header = GroupE2EE.parseHeader(msg.ratchetHeader) ?: return null
        if (!matchesGroupMessageDistribution(msg.keyId, header.dist)) return null
        val key = groupKeyFor(ctx, convId, msg.senderId, msg.deviceId, header.epoch, header.dist) ?: return null
        return GroupE2EE.decryptMessage(key, msg.ciphertext, msg.ratchetHeader)
    }

    // The sender key of one sender device: this device's own, one already opened, or fetched and opened now.
    private suspend fun groupKeyFor(ctx: E2EEAuthContext, convId: Long, senderId: Long, senderDevice: Long, epoch: Long, dist: String): ByteArray? {
        if (senderId == ctx.userId && senderDevice == ctx.deviceId) {
            return sessionStore.loadSecurePref(groupSenderKeyPref(ctx.userId, ctx.deviceId, convId, epoch, dist))?.decodeBase64Bytes()
        }
        val route = GroupSenderKeyRoute(convId, senderId, senderDevice, ctx.userId, ctx.deviceId, epoch, dist)
        sessionStore.loadSecurePref(groupReceiverKeyPref(route))?.let { return it.decodeBase64Bytes() }
        val sent = pinnedAuthRequest(ctx) { it.requestGroupSenderKey(convId, epoch, dist) }?.value ?: return null
        val envelope = sent.envelopes.firstOrNull { it.matchesGroupSenderKeyRoute(route) } ?: return null
        val spk = e2eeRegistry.get(ctx.userId, ctx.deviceId).loadSignedPrePriv(envelope.recipientKeyId) ?: return null
        val key = GroupE2EE.openSenderKey(envelope.ciphertext, envelope.ratchetHeader, spk, convId, epoch) ?: return null
        if (lineageIsCurrent(ctx)()) sessionStore.saveSecurePref(groupReceiverKeyPref(route), key.encodeBase64())
        return key
    }

    // ── chat: realtime events of the open session ──

    /** Applies one message event of [ctx]'s session (from handleRealtimeEnvelope) to the chat state. */
    private suspend fun handleChatEnvelope(envelope: WsEnvelope, ctx: E2EEAuthContext) {
        val payload = envelope.payload ?: return
        fun long(key: String) = (payload as? JsonObject)?.get(key)?.jsonPrimitive?.longOrNull ?: 0L
        when (envelope.type) {
            "new_message" -> {
                val msg = decodeMessage(payload)
                appendMessageAsync(this, ctx, msg.convId, msg)
                loadConversations(ctx)
            }
            "message_edited" -> {
                val msg = decodeMessage(payload)
                if (_messages.value[msg.convId].orEmpty().any { it.seq == msg.seq }) appendMessageAsync(this, ctx, msg.convId, msg)
            }
            "poll_updated" -> {
                val msg = decodeMessage(payload)
                updateMessage(msg.convId, msg.seq) { it.withPollOf(msg) }
            }
            "message_deleted" -> markMessageDeletedLocally(long("conv_id"), long("seq"),
                (payload as JsonObject)["delete_scope"]?.jsonPrimitive?.contentOrNull ?: "all")
            "reaction_updated" -> {
                val reactions = (payload as JsonObject)["reactions"]
                    ?.let { messageJson.decodeFromJsonElement(ListSerializer(ReactionAggregate.serializer()), it) }
                updateMessage(long("conv_id"), long("seq")) { m -> reactions?.let { m.copy(reactions = it) } ?: m }
            }
            "message_pinned", "message_unpinned" -> {
                val pin = messageJson.decodeFromJsonElement(PinEventPayload.serializer(), payload)
                _conversations.update { list ->
                    list.map { if (it.id == pin.convId) it.copy(pinnedMessageSeq = pin.pinnedMessageSeq, pinnedMessageSeqs = pin.pinnedMessageSeqs) else it }
                }
            }
            "read_receipt" -> {
                val convId = long("conv_id")
                val userId = long("user_id")
                val seq = long("read_seq")
                _readStates.update { all -> all + (convId to (all[convId].orEmpty() + (userId to maxOf(seq, all[convId]?.get(userId) ?: 0)))) }
                if (userId != ctx.userId) _conversations.update { list ->
                    list.map { if (it.id == convId && it.type == 1) it.copy(peerReadSeq = maxOf(it.peerReadSeq, seq)) else it }
                }
            }
            "typing" -> {
                val typing = messageJson.decodeFromJsonElement(TypingPayload.serializer(), payload)
                if (typing.userId == ctx.userId) return
                val until = platformCurrentTimeMillis() + TYPING_SHOWN_MS
                _typing.update { all -> all + (typing.convId to (all[typing.convId].orEmpty() + (typing.userId to until))) }
            }
            else -> handleCallEnvelope(envelope.type, payload, ctx)
        }
    }

    // ── account: settings, devices, message backup with PIN and recovery code, the key gate, key backup ──

    sealed class CreateBackupResult {
        data class Ok(val recoveryCode: String) : CreateBackupResult()
        object NeedsOverwriteConfirm : CreateBackupResult()
        object StatusUnknown : CreateBackupResult()
        object NeedsKeyFirst : CreateBackupResult()
        object Failed : CreateBackupResult()
    }

    enum class RestoreBackupResult { Ok, WrongPin, Locked, Failed }

    /** [remainingAttempts] is negative when no PIN was tried (recovery code, no backup, failure). */
    data class RestoreOutcome(val ok: Boolean, val pinLocked: Boolean, val remainingAttempts: Int, val restoredMessages: Int) {
        val result: RestoreBackupResult get() = when {
            ok -> RestoreBackupResult.Ok
            pinLocked -> RestoreBackupResult.Locked
            remainingAttempts >= 0 -> RestoreBackupResult.WrongPin
            else -> RestoreBackupResult.Failed
        }
    }

    private val _settings = MutableStateFlow<UserSetting?>(null)
    val settings: StateFlow<UserSetting?> = _settings.asStateFlow()

    /** Reads the account's settings and applies their notification sound to the message channel. */
    suspend fun loadSettings() {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val got = pinnedAuthRequest(ctx, SettingsOwnedRequest()) ?: return
        val s = got.value ?: return
        authTransitionMutex.withLock { if (e2eeAuthContextForLineage(got.context) != null) _settings.value = s }
        applyNotificationSoundSettings(s.notificationSound, s.notificationSoundEnabled, s.notificationVibrate)
    }

    private val _devices = MutableStateFlow<List<Device>>(emptyList())
    val devices: StateFlow<List<Device>> = _devices.asStateFlow()
    val currentDeviceId: StateFlow<Long> =
        _e2eeAuthSlot.map { it.context?.deviceId ?: 0L }.stateIn(appScope, SharingStarted.Eagerly, 0L)

    suspend fun loadDevices() {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val got = pinnedAuthRequest(ctx) { it.api.getDevices(it.accessToken) } ?: return
        authTransitionMutex.withLock { if (e2eeAuthContextForLineage(got.context) != null) _devices.value = got.value }
    }

    /** Signs [deviceId] out on the server; signing out this device ends the session here too. */
    suspend fun logoutDevice(deviceId: String) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        pinnedAuthRequest(ctx) { it.api.kickDevice(deviceId, it.accessToken) } ?: return
        if (deviceId.toLongOrNull() == ctx.deviceId) logout() else loadDevices()
    }

    /** A valid backup PIN is [messageBackupPinMin] to [messageBackupPinLength] digits. */
    val messageBackupPinLength = 6
    val messageBackupPinMin = 4
    private val _messageBackupExists = MutableStateFlow(false)
    val messageBackupExists: StateFlow<Boolean> = _messageBackupExists.asStateFlow()
    // The account has no backup yet: App asks for a PIN and makes one.
    private val _showPinSetupRequired = MutableStateFlow(false)
    val showPinSetupRequired: StateFlow<Boolean> = _showPinSetupRequired.asStateFlow()
    // A backup exists that this device never made or restored: App asks to restore it (or reset).
    private val _showKeyRestoreRequired = MutableStateFlow(false)
    val showKeyRestoreRequired: StateFlow<Boolean> = _showKeyRestoreRequired.asStateFlow()
    // Another device has replaced the backup this device knows: a banner offers it.
    private val _showBackupRestorePrompt = MutableStateFlow(false)
    val showBackupRestorePrompt: StateFlow<Boolean> = _showBackupRestorePrompt.asStateFlow()
    private val backupJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun clearPinSetupRequired() { _showPinSetupRequired.value = false }
    fun clearKeyRestoreRequired() { _showKeyRestoreRequired.value = false }

    suspend fun dismissBackupRestorePrompt() {
        _e2eeAuthSlot.value.context?.let { markBackupKnown(it) }
        _showBackupRestorePrompt.value = false
    }

    // The backup version this device made, restored or set aside (per user and device).
    private fun backupKnownPref(ctx: E2EEAuthContext) = "msg_backup_known_${ctx.userId}_${ctx.deviceId}"

    // The account's backup (null when it has none); null overall when the server could not say.
    private suspend fun backupStatus(ctx: E2EEAuthContext): AuthOwnedResult<MessageBackup?>? =
        pinnedAuthRequest(ctx) { c ->
            c.fetchMessageBackup().fold({ Result.success(it) }, { e ->
                if (e.message?.startsWith("HTTP 404") == true) Result.success(null) else Result.failure(e)
            })
        }

    private suspend fun markBackupKnown(ctx: E2EEAuthContext) {
        val backup = backupStatus(ctx)?.value ?: return
        sessionStore.savePref(backupKnownPref(ctx), backup.version.toString())
    }

    suspend fun refreshMessageBackupStatus() {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val got = backupStatus(ctx) ?: return
        if (e2eeAuthContextForLineage(ctx) != null) _messageBackupExists.value = got.value != null
    }

    // Run when a session starts: raises the PIN setup, the key gate or the restore banner.
    private suspend fun checkMessageBackup(ctx: E2EEAuthContext) {
        val backup = (backupStatus(ctx) ?: return).value
        val known = sessionStore.loadPref(backupKnownPref(ctx))?.toLongOrNull()
        authTransitionMutex.withLock {
            if (e2eeAuthContextForLineage(ctx) == null) return
            _messageBackupExists.value = backup != null
            when {
                backup == null -> _showPinSetupRequired.value = true
                known == null -> _showKeyRestoreRequired.value = true
                known < backup.version -> _showBackupRestorePrompt.value = true
            }
        }
    }

    /**
     * Backs up the loaded messages and the user key under a new master key, wrapped by [pin] and by
     * a new recovery code (returned in Ok). An existing backup is replaced only with [overwrite].
     */
    suspend fun createMessageBackup(pin: String, overwrite: Boolean = false): CreateBackupResult {
        val ctx = _e2eeAuthSlot.value.context ?: return CreateBackupResult.Failed
        val status = backupStatus(ctx) ?: return CreateBackupResult.StatusUnknown
        if (status.value != null && !overwrite) return CreateBackupResult.NeedsOverwriteConfirm
        val userKey = e2eeRegistry.get(ctx.userId, ctx.deviceId).loadUserStaticKey() ?: return CreateBackupResult.NeedsKeyFirst
        val conversations = _messages.value.map { (convId, list) ->
            BackupConversation(convId, list.filter { it.deletedAt == null && it.content.isNotEmpty() }
                .map { BackupMessage(it.seq, it.senderId, it.type, it.content, it.createdAt) })
        }.filter { it.messages.isNotEmpty() }
        val payload = MessageBackupPayload(1, java.time.Instant.now().toString(), conversations,
            userKey.publicKey.encodeBase64(), userKey.privateKey.encodeBase64())
        val master = MessageBackupCrypto.newMasterKey()
        val code = MessageBackupCrypto.newRecoveryCode()
        val (ciphertext, nonce) = MessageBackupCrypto.encryptHistory(master, backupJson.encodeToString(MessageBackupPayload.serializer(), payload).encodeToByteArray())
        val rc = MessageBackupCrypto.wrapWithRecoveryCode(master, code)
        val pw = MessageBackupCrypto.wrapMasterKey(master, pin, rc.kdf, rc.kdfIter)
        val request = MessageBackupUploadRequest(ciphertext, nonce, rc.ciphertext, rc.nonce, rc.salt,
            pw.ciphertext, pw.nonce, pw.salt, rc.kdf, rc.kdfIter, hasUserKey = true)
        pinnedAuthRequest(ctx) { it.api.uploadMessageBackup(request, it.accessToken) } ?: return CreateBackupResult.Failed
        markBackupKnown(ctx)
        _messageBackupExists.value = true
        return CreateBackupResult.Ok(code)
    }

    /**
     * Opens the backup with the [recovery] code, else with [pin] (each failed PIN counts against the
     * server's limit), and takes its messages and user key. A valid [pin] given with a recovery
     * code becomes the backup's new PIN, which also lifts a PIN lock.
     */
    suspend fun restoreMessageBackup(pin: String? = null, recovery: String? = null): RestoreOutcome {
        val failed = RestoreOutcome(false, false, -1, 0)
        val ctx = _e2eeAuthSlot.value.context ?: return failed
        val useRecovery = !recovery.isNullOrBlank()
        val backup = pinnedAuthRequest(ctx) { fetchMessageBackup(it, useRecovery) }?.value ?: return failed
        val master = if (useRecovery) {
            val wrap = MessageBackupCrypto.Wrapped(backup.rcWrap, backup.rcNonce, backup.rcSalt, backup.kdf, backup.kdfIter)
            MessageBackupCrypto.unwrapWithRecoveryCode(wrap, recovery) ?: return failed
        } else {
            if (backup.pinLocked) return RestoreOutcome(false, true, 0, 0)
            if (pin.isNullOrEmpty()) return failed
            val wrap = MessageBackupCrypto.Wrapped(backup.pinWrap, backup.pinNonce, backup.pinSalt, backup.kdf, backup.kdfIter)
            val key = MessageBackupCrypto.unwrapMasterKey(wrap, pin)
            val report = pinnedAuthRequest(ctx) { if (key != null) reportMessageBackupPinOn(it) else reportMessageBackupPinOff(it) }?.value
            key ?: return RestoreOutcome(false, report?.locked == true, report?.remaining ?: -1, 0)
        }
        val payload = MessageBackupCrypto.decryptHistory(master, backup.ciphertext, backup.nonce)
            ?.let { runCatching { backupJson.decodeFromString(MessageBackupPayload.serializer(), it.decodeToString()) }.getOrNull() }
            ?: return failed
        if (useRecovery && pin != null && pin.length in messageBackupPinMin..messageBackupPinLength && pin.all(Char::isDigit)) {
            val current = pinnedAuthRequest(ctx) { it.fetchMessageBackupForPinReset() }?.value
            if (current != null) {
                val pw = MessageBackupCrypto.wrapMasterKey(master, pin, current.kdf, current.kdfIter)
                pinnedAuthRequest(ctx) { it.uploadPinnedMessageBackup(current, pw, current.kdf, current.kdfIter) }
            }
        }
        if (payload.userStaticPub.isNotEmpty() && payload.userStaticPriv.isNotEmpty()) {
            e2eeRegistry.get(ctx.userId, ctx.deviceId)
                .saveUserStaticKey(E2EEKeyPair(payload.userStaticPub.decodeBase64Bytes(), payload.userStaticPriv.decodeBase64Bytes()))
        }
        authTransitionMutex.withLock {
            if (e2eeAuthContextForLineage(ctx) == null) return failed
            _messages.update { all ->
                payload.conversations.fold(all) { acc, c -> acc + (c.convId to mergeBackupMessages(c.convId, acc[c.convId].orEmpty(), c.messages)) }
            }
        }
        markBackupKnown(ctx)
        _showBackupRestorePrompt.value = false
        return RestoreOutcome(true, false, -1, payload.conversations.sumOf { it.messages.size })
    }

    // Backed-up texts fill the encrypted messages of the same seq; the others are added.
    private fun mergeBackupMessages(convId: Long, loaded: List<Message>, backed: List<BackupMessage>): List<Message> {
        val bySeq = backed.associateBy { it.seq }
        val kept = loaded.map { m -> bySeq[m.seq]?.takeIf { m.e2ee }?.let { m.copy(content = it.content) } ?: m }
        val added = backed.filter { b -> loaded.none { it.seq == b.seq } }
            .map { Message(convId = convId, senderId = it.senderId, content = it.content, type = it.type, createdAt = it.createdAt, seq = it.seq) }
        return (kept + added).sortedBy { it.seq }
    }

    /**
     * Starts over with a new user key and a new backup under [newPin] (what the old backup held is
     * given up); returns the new recovery code, null on failure.
     */
    suspend fun resetE2EEWithNewPin(newPin: String): String? {
        val ctx = _e2eeAuthSlot.value.context ?: return null
        e2eeRegistry.get(ctx.userId, ctx.deviceId).regenerateUserStaticKey()
        return (createMessageBackup(newPin, overwrite = true) as? CreateBackupResult.Ok)?.recoveryCode
    }

    /** Stores this device's identity and user key on the server, encrypted with [password]. */
    suspend fun backupE2EEKeys(password: String): Boolean {
        val ctx = _e2eeAuthSlot.value.context ?: return false
        val bundle = e2eeRegistry.get(ctx.userId, ctx.deviceId).exportBackup(emptyList(), emptyList()) ?: return false
        val enc = E2EEBackup.encrypt(bundle, password)
        val request = KeyBackupUploadRequest(enc.ciphertext, enc.nonce, enc.salt, enc.kdf, enc.kdfIter)
        return pinnedAuthRequest(ctx) { it.api.uploadKeyBackup(request, it.accessToken) } != null
    }

    /** Takes the identity and user key of the server's key backup; false when there is none or [password] is wrong. */
    suspend fun restoreE2EEKeys(password: String): Boolean {
        val ctx = _e2eeAuthSlot.value.context ?: return false
        val b = pinnedAuthRequest(ctx) { it.fetchKeyBackup() }?.value ?: return false
        val bundle = E2EEBackup.decrypt(b.ciphertext, b.nonce, b.salt, b.kdf, b.kdfIter, password) ?: return false
        if (!e2eeRegistry.get(ctx.userId, ctx.deviceId).importBackup(bundle) { e2eeAuthContextForLineage(ctx) != null }) return false
        uploadE2EEKeys(ctx, republish = true)
        return true
    }

    /** Deletes the messages cached on this device (the server keeps them). */
    suspend fun clearLocalCache() {
        val ctx = _e2eeAuthSlot.value.context ?: return
        localStore?.clearMessageCacheOwned(ctx.userId, ctx.authLineage)
        clearLocalSearchCache()
    }

    init {
        // Each new sign-in (not a token refresh, which must not cancel a running check) reads the settings and checks the message backup.
        appScope.launch {
            var lineage: Any? = null
            _e2eeAuthSlot.distinctUntilChangedBy { it.context?.authLineage }.collectLatest { slot ->
                val ctx = slot.context
                if (ctx?.authLineage === lineage) return@collectLatest
                lineage = ctx?.authLineage
                _settings.value = null
                _devices.value = emptyList()
                _messageBackupExists.value = false
                _showPinSetupRequired.value = false
                _showKeyRestoreRequired.value = false
                _showBackupRestorePrompt.value = false
                if (ctx == null) return@collectLatest
                loadSettings()
                checkMessageBackup(ctx)
            }
        }
    }

    // ── media: photos, videos, albums, files, voice and video notes (encrypted where the chat's texts are), downloads and decrypted copies ──

    /** An image ready to go (compressed, or as picked). */
    data class OutgoingImage(val bytes: ByteArray, val fileName: String, val mime: String)

    // "convId/seq" → the keys of an encrypted media message (they travel as its encrypted text)
    private val mediaPackages = java.util.concurrent.ConcurrentHashMap<String, MediaCrypto.MediaKeyPackage>()
    private val _decryptedFiles = mutableStateMapOf<String, File>()
    /** Media key → its plaintext copy in the cache folder (snapshot state: the viewer watches it). */
    val decryptedFiles: Map<String, File> get() = _decryptedFiles
    private val _downloads = MutableStateFlow<Map<String, String>>(emptyMap())
    /** Media key → where the file was saved (the locator the file bubble opens it by). */
    val downloads: StateFlow<Map<String, String>> = _downloads.asStateFlow()

    fun rememberDownload(mediaKey: String, locator: String) = _downloads.update { it + (mediaKey to locator) }

    fun forgetDownload(mediaKey: String) = _downloads.update { it - mediaKey }

    /**
     * Uploads [bytes] and sends them as a [kind] message ("image", "video", "audio", "file"). Where
     * the conversation's texts go encrypted, the file and its [thumbnail] go up AES-GCM encrypted and
     * their keys travel in the encrypted message; otherwise they go up as they are.
     */
    suspend fun sendMediaOwned(
        convId: Long, kind: String, bytes: ByteArray, fileName: String, mime: String,
        width: Int = 0, height: Int = 0, durationSeconds: Int = 0, thumbnail: ByteArray? = null,
    ): Result<Message> {
        val ctx = _e2eeAuthSlot.value.context ?: return Result.failure(IllegalStateException(I18n.get("errorText.sessionExpired")))
        val thumb = thumbnail?.takeIf { it.isNotEmpty() }
        return runCatching {
            sendEncryptedMedia(ctx, convId, kind, bytes, fileName, mime, width, height, durationSeconds, thumb)
                ?: sendPlainMedia(ctx, convId, kind, bytes, fileName, mime, width, height, durationSeconds, thumb)
        }.onSuccess { appendMessageAsync(this, ctx, convId, it) }
    }

    /** Uploads the [images] and sends them as one album message (albums go unencrypted). */
    suspend fun sendImageAlbumOwned(convId: Long, images: List<OutgoingImage>): Result<Message> {
        val ctx = _e2eeAuthSlot.value.context ?: return Result.failure(IllegalStateException(I18n.get("errorText.sessionExpired")))
        return runCatching {
            val attachments = images.map { img ->
                owned(ctx) { uploadImage(it, img) }.value.let { AlbumAttachment(it.key, it.thumbnailKey, it.width, it.height, it.fileSize) }
            }
            owned(ctx) { sendAlbumMessage(it, convId, ArrayList(attachments)) }.value
        }.onSuccess { appendMessageAsync(this, ctx, convId, it) }
    }

    // pinnedAuthRequest that throws the request's own failure.
    private suspend fun <T> owned(ctx: E2EEAuthContext, block: suspend (E2EEAuthContext) -> Result<T>): AuthOwnedResult<T> {
        var failure: Throwable? = null
        return pinnedAuthRequest(ctx) { c -> block(c).onFailure { failure = it } }
            ?: throw failure ?: IllegalStateException(I18n.get("errorText.sessionExpired"))
    }

    private suspend fun sendPlainMedia(
        ctx: E2EEAuthContext, convId: Long, kind: String, bytes: ByteArray, fileName: String, mime: String,
        width: Int, height: Int, duration: Int, thumbnail: ByteArray?,
    ): Message {
        val up = when (kind) {
            "image" -> owned(ctx) { it.uploadImageBytes(bytes, fileName, mime) }
            "video" -> owned(ctx) { it.uploadVideoBytes(bytes, fileName, duration, mime) }
            else -> owned(ctx) { it.uploadFileBytes(bytes, fileName, mime) }
        }
        val thumbKey = Ref.ObjectRef<String>().apply { element = up.value.thumbnailKey }
        if (thumbnail != null) thumbKey.element = owned(ctx) { it.uploadThumbnail(thumbnail, fileName) }.value.key
        val c = up.context
        return when (kind) {
            "image" -> sendImageMessage(c, convId, AuthOwnedResult(c, up.value.copy(thumbnailKey = thumbKey.element)), width, height)
            "video" -> c.sendVideoSent(convId, up, width, height, thumbKey, duration)
            "audio" -> c.sendAudioSent(convId, up, duration)
            else -> c.sendFileSent(convId, up, fileName)
        }.getOrThrow()
    }

    // Null where the conversation's texts would go plain (a channel, or no keys): then so does the file.
    private suspend fun sendEncryptedMedia(
        ctx: E2EEAuthContext, convId: Long, kind: String, bytes: ByteArray, fileName: String, mime: String,
        width: Int, height: Int, duration: Int, thumbnail: ByteArray?,
    ): Message? {
        if (conversations.value.firstOrNull { it.id == convId }?.type == 3) return null
        val file = MediaCrypto.encryptFile(bytes)
        val thumb = thumbnail?.let { MediaCrypto.encryptFile(it) }
        val fileKey = owned(ctx) { it.uploadFileBytes(file.ciphertext, "media.bin", "application/octet-stream") }.value.key
        val thumbKey = thumb?.let { t -> owned(ctx) { it.uploadFileBytes(t.ciphertext, "thumb.bin", "application/octet-stream") }.value.key }
        val pkg = MediaCrypto.MediaKeyPackage(
            fileKey, MediaCrypto.keyToB64(file.encKey), MediaCrypto.nonceToB64(file.nonce), mime, fileName, bytes.size.toLong(),
            width, height, duration, thumbStorageKey = thumbKey.orEmpty(),
            thumbEncKey = thumb?.let { MediaCrypto.keyToB64(it.encKey) }.orEmpty(), thumbNonce = thumb?.let { MediaCrypto.nonceToB64(it.nonce) }.orEmpty(),
        )
        val text = MediaCrypto.packToPlaintext(pkg).decodeToString()
        val sealed = textRequest(ctx, OutboxMessage(0, convId, text))
        if (!sealed.e2ee) return null
        val request = sealed.copy(
            type = kind, mediaKey = fileKey, thumbnailKey = thumbKey.orEmpty(), fileName = if (kind == "file") fileName else "", fileSize = bytes.size.toLong(), width = width, height = height,
            duration = duration, clientMsgId = null,
        )
        val msg = owned(ctx) { it.api.sendMessage(convId, request, it.accessToken) }.value
        plaintextCache[msg.id] = text
        mediaPackages["$convId/${msg.seq}"] = pkg
        return msg
    }

    /**
     * Forwards the encrypted media message [msg] of [srcConvId] into [convId]: its keys go sealed anew for
     * that conversation, the file by its stored key; null where the keys can't be had or wouldn't be sealed.
     */
    suspend fun forwardEncryptedMedia(srcConvId: Long, msg: Message, convId: Long, from: ForwardFrom): Result<Message>? {
        val ctx = _e2eeAuthSlot.value.context ?: return null
        val text = MediaCrypto.packToPlaintext(mediaPackageOf(srcConvId, msg.seq) ?: return null).decodeToString()
        val sealed = textRequest(ctx, OutboxMessage(0, convId, text)).takeIf { it.e2ee } ?: return null
        val request = sealed.copy(
            type = msg.type, mediaKey = msg.mediaKey, thumbnailKey = msg.thumbnailKey, fileName = msg.fileName, fileSize = msg.fileSize,
            width = msg.width, height = msg.height, duration = msg.duration, forwardFrom = from, clientMsgId = null,
        )
        return runCatching { owned(ctx) { it.api.sendMessage(convId, request, it.accessToken) }.value.also { plaintextCache[it.id] = text } }
    }

    /** Reads the keys of [msg] (an encrypted media message) from its decrypted text, once. */
    suspend fun ensureMediaPackage(convId: Long, msg: Message) {
        if (!msg.e2ee || mediaPackages.containsKey("$convId/${msg.seq}")) return
        val shown = runCatching { toDisplayMessage(convId, msg, true, null) }.getOrNull() ?: return
        MediaCrypto.unpackFromPlaintext(shown.content.encodeToByteArray())?.let { mediaPackages["$convId/${msg.seq}"] = it }
    }

    private suspend fun mediaPackageOf(convId: Long, seq: Long): MediaCrypto.MediaKeyPackage? {
        mediaPackages["$convId/$seq"]?.let { return it }
        _messages.value[convId]?.firstOrNull { it.seq == seq }?.let { ensureMediaPackage(convId, it) }
        return mediaPackages["$convId/$seq"]
    }

    /** The decrypted file of the encrypted media message [seq]; null when it can't be had. */
    suspend fun resolveEncryptedMedia(convId: Long, seq: Long): ByteArray? =
        mediaPackageOf(convId, seq)?.let { fetchMedia(it.storageKey)?.let { c -> MediaCrypto.decryptFile(c, it.encKey, it.nonce) } }

    suspend fun resolveEncryptedThumbnail(convId: Long, seq: Long): ByteArray? =
        mediaPackageOf(convId, seq)?.takeIf { it.thumbStorageKey.isNotEmpty() }
            ?.let { fetchMedia(it.thumbStorageKey)?.let { c -> MediaCrypto.decryptFile(c, it.thumbEncKey, it.thumbNonce) } }

    // The stored object [key] through its presigned URL.
    private suspend fun fetchMedia(key: String): ByteArray? {
        val url = api.getPresignedURL(key).getOrNull()?.url ?: return null
        return runCatching { api.mediaClient.get(url).takeIf { it.status.isSuccess() }?.body<ByteArray>() }.getOrNull()
    }

    /**
     * A local plaintext copy of the media [mediaKey] (of message [seq] when [e2ee]), fetched once and
     * kept in [decryptedFiles]; [fileName] names the copy.
     */
    suspend fun ensureDecrypted(
        mediaKey: String, e2ee: Boolean = false, convId: Long = 0, seq: Long = 0, thumbKey: String? = null,
        fileName: String = "", mediaSizeHint: Long = 0,
    ): Result<File> = runCatching {
        _decryptedFiles[mediaKey]?.takeIf { it.exists() }?.let { return@runCatching it }
        val bytes = (if (e2ee) resolveEncryptedMedia(convId, seq) else fetchMedia(mediaKey)) ?: error(I18n.get("chat.downloadFailed"))
        val path = cacheBytesForPlayback(bytes, fileName.ifBlank { mediaKey.substringAfterLast('/') }) ?: error(I18n.get("chat.downloadFailed"))
        File(path.removePrefix("file://")).also { _decryptedFiles[mediaKey] = it }
    }

    // ── calls: the call session and its engine, call history, the realtime call events, in-call controls, screen share ──

    /** The RTC facade; CallEngineController joins and leaves it as [callSession] changes. */
    val callEngine = CallEngine()
    internal val _callSession = MutableStateFlow<CallSession>(CallSession.Idle)
    val callSession: StateFlow<CallSession> = _callSession.asStateFlow()
    /** The last call failure to show (a refused request, a failed join); null when none. */
    internal val _callError = MutableStateFlow<String?>(null)
    val callError: StateFlow<String?> = _callError.asStateFlow()
    private val _callHistory = MutableStateFlow<List<Call>>(emptyList())
    val callHistory: StateFlow<List<Call>> = _callHistory.asStateFlow()
    // Held by a history reload from its request to its update: a reload asked for earlier (before a call
    // ended, say) can't land after a later one.
    private val callHistoryLoad = Mutex()
    /** Group calls going on, by conversation: from group_call_started until their call_ended. */
    private val _ongoingGroupCalls = MutableStateFlow<Map<Long, OngoingGroupCall>>(emptyMap())
    val ongoingGroupCalls: StateFlow<Map<Long, OngoingGroupCall>> = _ongoingGroupCalls.asStateFlow()
    private val _micMuted = MutableStateFlow(false)
    val micMuted: StateFlow<Boolean> = _micMuted.asStateFlow()
    private val _cameraOn = MutableStateFlow(false)
    val cameraOn: StateFlow<Boolean> = _cameraOn.asStateFlow()
    private val _speakerOn = MutableStateFlow(false)
    val speakerOn: StateFlow<Boolean> = _speakerOn.asStateFlow()
    private val _deviceSettings = MutableStateFlow(DeviceSettings.DEFAULT)
    val deviceSettings: StateFlow<DeviceSettings> = _deviceSettings.asStateFlow()
    val callNetworkQuality: StateFlow<NetworkQuality> get() = callEngine.networkQuality
    val screenShareActive: StateFlow<Boolean> get() = callEngine.screenShareActive
    private val deviceSettingsRepository = DeviceSettingsRepository()
    private val callTones = CallTonePlayer()
    // Held while an answer is on its way, so a second tap (or the notification's Answer) adds nothing.
    private val acceptMutex = Mutex()

    init {
        // The engine, its SDKs and the tones run on the main thread.
        val main = CoroutineScope(appScope.coroutineContext + Dispatchers.Main)
        CallEngineController(callSession, callEngine) { _callError.value = it }.start(main)
        main.launch { callEngine.remoteParticipants.collect(RemoteParticipantsCollector(this@AppState, Ref.BooleanRef())) }
        main.launch { _callSession.collect(CallLifecycleCollector(Ref.LongRef())) }
        main.launch {
            var lastCallId = 0L
            _callSession.collect { session ->
                // A new call starts unmuted, with the camera on for video and the earpiece.
                val id = callIdOf(session)
                if (id != 0L && id != lastCallId) {
                    _micMuted.value = false
                    _cameraOn.value = callTypeOf(session) == 2
                    _speakerOn.value = false
                }
                lastCallId = id
                when (session) {
                    is CallSession.Incoming -> callTones.startIncomingRingtone()
                    is CallSession.Outgoing -> callTones.startOutgoingRingback(_speakerOn.value)
                    is CallSession.Active -> callTones.stop(restoreAudioRoute = false)
                    CallSession.Idle -> callTones.stop()
                }
            }
        }
        main.launch {
            val saved = deviceSettingsRepository.load()
            _deviceSettings.value = saved
            if (saved != DeviceSettings.DEFAULT) callEngine.applyDeviceSettings(saved)
        }
        // Signing out drops the call and the history shown here.
        appScope.launch {
            e2eeAuthSlot.collect {
                if (it.context == null) {
                    _callSession.value = CallSession.Idle
                    _callHistory.value = emptyList()
                }
            }
        }
    }

    private fun callIdOf(s: CallSession): Long = when (s) {
        is CallSession.Outgoing -> s.callId
        is CallSession.Incoming -> s.info.callId
        is CallSession.Active -> s.callId
        CallSession.Idle -> 0L
    }

    private fun callTypeOf(s: CallSession): Int = when (s) {
        is CallSession.Outgoing -> s.callType
        is CallSession.Incoming -> s.info.callType
        is CallSession.Active -> s.callType
        CallSession.Idle -> 0
    }

    suspend fun loadCallHistory(): Unit = callHistoryLoad.withLock {
        val ctx = _e2eeAuthSlot.value.context ?: return
        val page = pinnedAuthRequest(ctx) { it.api.getCalls(50, 0, it.accessToken) } ?: return
        authTransitionMutex.withLock {
            if (e2eeAuthContextForLineage(page.context) != null) _callHistory.value = page.value.calls
        }
    }

    /** Rings the other members of [convId] ([callType] 1 voice, 2 video); Outgoing until someone answers. */
    suspend fun startConversationCall(convId: Long, callType: Int) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        if (_callSession.value != CallSession.Idle) return
        ctx.api.initiateConversationCall(convId, callType, ctx.accessToken)
            .onSuccess { r ->
                val outgoing = CallSession.Outgoing(
                    r.callId, r.convId.takeIf { it > 0 } ?: convId, r.callType, r.roomId, r.token, r.connectUrl, r.provider,
                    r.participants, localUserId = ctx.userId, localRtcUid = r.rtcUid, isGroup = r.isGroup,
                )
                // Another call took the line meanwhile: this one is called off again.
                if (!_callSession.compareAndSet(CallSession.Idle, outgoing)) ctx.api.endCall(r.callId, ctx.accessToken)
            }
            .onFailure { _callError.value = I18n.get("call.startCallFailed").replace("{msg}", it.toUserMessage()) }
    }

    /** Joins the call going on in the group conversation [convId]. */
    suspend fun joinGroupCall(convId: Long) {
        val ctx = _e2eeAuthSlot.value.context ?: return
        if (_callSession.value != CallSession.Idle) return
        runCatching {
            val call = ctx.api.getActiveCall(convId, ctx.accessToken).getOrThrow().call ?: error(I18n.get("call.noActiveCall"))
            call to ctx.api.joinCall(call.callId, ctx.accessToken).getOrThrow()
        }.onSuccess { (call, r) ->
            _callSession.compareAndSet(CallSession.Idle, CallSession.Active(
                call.callId, convId, call.callType, r.roomId.ifEmpty { call.roomId }, r.token, r.connectUrl,
                r.provider.ifEmpty { call.provider }, asCaller = false, localUserId = ctx.userId, localRtcUid = r.rtcUid, isGroup = true,
            ))
        }.onFailure { _callError.value = it.toUserMessage() }
    }

    /** Answers the ringing call: the server hands out the room and the session turns Active. */
    suspend fun acceptIncomingCall() {
        val ringing = _callSession.value as? CallSession.Incoming ?: return
        val ctx = _e2eeAuthSlot.value.context ?: return
        if (!acceptMutex.tryLock()) return
        try {
            val info = ringing.info
            CallAcceptGuard.markAccepting(info.callId)
            ctx.api.acceptCall(info.callId, ctx.accessToken)
                .onSuccess { r ->
                    _callSession.compareAndSet(ringing, CallSession.Active(
                        info.callId, info.convId, info.callType, r.roomId.ifEmpty { info.roomId }, r.token, r.connectUrl,
                        r.provider.ifEmpty { info.provider }, asCaller = false, localUserId = ctx.userId, localRtcUid = r.rtcUid,
                        isGroup = info.convType == 2,
                    ))
                }
                .onFailure {
                    _callSession.compareAndSet(ringing, CallSession.Idle)
                    _callError.value = it.toUserMessage()
                }
        } finally {
            acceptMutex.unlock()
        }
    }

    /** Our ringing call was answered: Outgoing turns Active in the same room, so the engine stays in it. */
    fun markOutgoingAccepted() = _callSession.update { s ->
        if (s !is CallSession.Outgoing) s
        else CallSession.Active(s.callId, s.convId, s.callType, s.roomId, s.token, s.connectUrl, s.provider,
            asCaller = true, localUserId = s.localUserId, localRtcUid = s.localRtcUid, isGroup = s.isGroup)
    }

    /**
     * Hangs up: declines a call ringing here, calls off ours, ends a call or leaves a group call. The
     * session is Idle at once; the server is told in [scope].
     */
    fun endActiveCall(scope: CoroutineScope) {
        val ended = _callSession.getAndUpdate { CallSession.Idle }
        val ctx = _e2eeAuthSlot.value.context ?: return
        val group = (ended as? CallSession.Outgoing)?.isGroup ?: (ended as? CallSession.Active)?.isGroup ?: false
        val id = callIdOf(ended).takeIf { it != 0L } ?: return
        scope.launch {
            when {
                ended is CallSession.Incoming -> ctx.api.rejectCall(id, ctx.accessToken)
                group -> ctx.api.leaveCall(id, ctx.accessToken)
                else -> ctx.api.endCall(id, ctx.accessToken)
            }
            loadCallHistory()
        }
    }

    /** A call notification was opened (its Answer sets autoAccept): ring here, or answer at once. */
    suspend fun handlePushIncomingCall(intent: PlatformIncomingCallIntent) {
        sessionRestore.first(sessionRestoreSettled)
        val ctx = _e2eeAuthSlot.value.context ?: return
        // The bridge replays its last intent: a call that is over rings nothing.
        val live = ctx.api.getActiveCall(intent.convId, ctx.accessToken).getOrNull()?.call
        if (live?.callId != intent.callId) return
        val convType = conversations.value.firstOrNull { it.id == intent.convId }?.type ?: 1
        val info = CallIncomingPayload(intent.callId, intent.convId, convType, intent.callType, intent.callerId,
            intent.callerName, intent.roomId, intent.provider)
        if (!_callSession.compareAndSet(CallSession.Idle, CallSession.Incoming(info)) && callIdOf(_callSession.value) != info.callId) return
        if (intent.autoAccept) acceptIncomingCall()
    }

    /** The call was hung up outside the app: it ends here too. */
    suspend fun handlePushCallEnded(callId: Long) {
        if (callId != 0L && callIdOf(_callSession.value) == callId) endActiveCall(appScope)
    }

    /** The call events of the realtime channel (protocol §2.4), from handleRealtimeEnvelope. */
    suspend fun handleCallEnvelope(type: String, payload: JsonElement, ctx: E2EEAuthContext) {
        val me = ctx.userId
        val session = _callSession.value
        when (type) {
            "call_incoming" -> {
                val info = messageJson.decodeFromJsonElement(CallIncomingPayload.serializer(), payload)
                if (!_callSession.compareAndSet(CallSession.Idle, CallSession.Incoming(info))) return
                // Already answered from the notification: answer instead of ringing.
                if (CallAcceptGuard.isAccepting(info.callId)) acceptIncomingCall()
            }
            "call_accepted" -> {
                val p = messageJson.decodeFromJsonElement(CallAcceptedPayload.serializer(), payload)
                if (callIdOf(session) != p.callId) return
                if (session is CallSession.Outgoing && p.userId != me) markOutgoingAccepted()
                // Answered on another device of ours: it stops ringing here.
                if (session is CallSession.Incoming && p.userId == me && !CallAcceptGuard.isAccepting(p.callId)) _callSession.compareAndSet(session, CallSession.Idle)
            }
            "call_rejected" -> {
                val p = messageJson.decodeFromJsonElement(CallRejectedPayload.serializer(), payload)
                if (callIdOf(session) != p.callId) return
                if (session is CallSession.Incoming && p.userId == me) _callSession.compareAndSet(session, CallSession.Idle)
                if (session is CallSession.Outgoing && !session.isGroup && _callSession.compareAndSet(session, CallSession.Idle)) {
                    emitTransient(I18n.get("callOverlay.declined"))
                }
                loadCallHistory()
            }
            "call_ended" -> {
                val p = messageJson.decodeFromJsonElement(CallEndedPayload.serializer(), payload)
                _callSession.update { if (callIdOf(it) == p.callId) CallSession.Idle else it }
                _ongoingGroupCalls.update { m -> if (m[p.convId]?.callId == p.callId) m - p.convId else m }
                loadCallHistory()
            }
            "call_participant_joined", "call_participant_left" -> {
                val p = messageJson.decodeFromJsonElement(CallParticipantPayload.serializer(), payload)
                val joined = type == "call_participant_joined"
                // Someone came into our group call: it no longer rings.
                if (joined && p.userId != me && session is CallSession.Outgoing && session.callId == p.callId) markOutgoingAccepted()
                _ongoingGroupCalls.update { m ->
                    val g = m[p.convId]?.takeIf { it.callId == p.callId } ?: return@update m
                    m + (p.convId to g.copy(joinedCount = maxOf(0, g.joinedCount + if (joined) 1 else -1)))
                }
            }
            "group_call_started" -> {
                val p = messageJson.decodeFromJsonElement(GroupCallStartedPayload.serializer(), payload)
                _ongoingGroupCalls.update { it + (p.convId to OngoingGroupCall(p.callId, p.convId, p.callType, p.callerName, 1)) }
            }
        }
    }

    fun setMicMuted(muted: Boolean) {
        _micMuted.value = muted
        callEngine.setMicMuted(muted)
    }

    fun setCameraEnabled(enabled: Boolean) {
        _cameraOn.value = enabled
        callEngine.setCameraEnabled(enabled)
    }

    fun setSpeakerphoneOn(on: Boolean) {
        _speakerOn.value = on
        callEngine.setSpeakerphoneOn(on)
    }

    fun listCallDevices(kind: DeviceKind): List<DeviceInfo> = callEngine.listDevices(kind)

    /** Uses the chosen call devices now and in later calls (kept in DeviceSettingsRepository). */
    fun applyDeviceSettings(settings: DeviceSettings) {
        _deviceSettings.value = settings
        callEngine.applyDeviceSettings(settings)
        appScope.launch { deviceSettingsRepository.save(settings) }
    }

    fun listScreenSources(): List<ScreenShareSource> = callEngine.listScreenSources()

    fun startScreenShare(source: ScreenShareSource, options: ScreenShareOptions) = callEngine.startScreenShare(source, options)

    fun stopScreenShare() = callEngine.stopScreenShare()

    // ── local cache: the startup caches of the encrypted LocalStore ──

    init {
        val startupSlot = e2eeAuthSlot.value
        appScope.launch { localStore?.let { restoreStartupCaches(this@AppState, it, startupSlot) } }
    }

    // ── Start-up (last: the work it launches runs beside the constructor, so every field above is built first) ──

    init {
        // The settings come first: the splash stays up (sessionRestore Loading) until both are read.
        appScope.launch {
            loadLocalSettings()
            runValidateOrRecoverSession(this@AppState)
        }
        registerTaskRemovedHook { appScope.launch { runShutdownForExit(this@AppState) } }
        appScope.launch { PlatformPushIntentBridge.incomingCalls.collect(IncomingCallIntentCollector(this@AppState)) }
        appScope.launch { PlatformPushIntentBridge.callEndedByUser.collect(CallEndedByUserCollector(this@AppState)) }
        appScope.launch { PlatformPushIntentBridge.messageNotificationTaps.collect(MessageNotificationTapCollector(this@AppState)) }
        appScope.launch { PlatformPushIntentBridge.inviteLinkTokens.collect(InviteLinkTokenCollector(this@AppState)) }
        appScope.launch { currentUser.collect(PendingJoinTokenCollector(this@AppState)) }
    }
}
