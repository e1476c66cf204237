package im.hermes.client

import im.hermes.client.crypto.E2EECrypto
import im.hermes.client.crypto.E2EEManagerRegistry
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.Lang
import im.hermes.client.model.AuthResponse
import im.hermes.client.model.E2EEIdentityKey
import im.hermes.client.model.E2EEOneTimeKey
import im.hermes.client.model.E2EESignedPreKey
import im.hermes.client.model.GroupSenderKeyEnvelope
import im.hermes.client.model.UploadKeysRequest
import im.hermes.client.model.UserProfile
import im.hermes.client.network.HermesApi
import im.hermes.client.network.NeteaseSignalClient
import im.hermes.client.network.WsClient
import im.hermes.client.push.PlatformPushIntentBridge
import io.ktor.util.encodeBase64
import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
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
        scope.launch { uploadE2EEKeys(ctx) }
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

    private fun endRevokedSession() {
        logout()
        emitTransient(I18n.get("errorText.sessionExpired"))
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
        api.logoutAll().getOrThrow()
        logout()
    }

    suspend fun deleteAccount(): Result<Unit> = api.deleteAccount().onSuccess { logout() }

    /** On task removal: the sockets go down with the app. */
    suspend fun shutdownForExit() {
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

    // ── E2EE identity and keys of this device ──

    /** Creates the identity on first sign-in and uploads prekeys when the server holds none for this device. */
    private suspend fun uploadE2EEKeys(ctx: E2EEAuthContext) {
        val manager = e2eeRegistry.get(ctx.userId, ctx.deviceId)
        val held = pinnedAuthRequest(ctx, KeyCountOwnedRequest())?.value?.count ?: return
        if (held > 0 && manager.hasIdentity()) return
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
        sessionStore.loadPref(PREF_LANG)?.let { I18n.setLang(Lang.fromCode(it)) }
        val hash = sessionStore.loadSecurePref(SECURE_APP_LOCK)
        if (!appLockTouched && hash != null) {
            appLockHash = hash
            _hasAppLock.value = true
            _appLocked.value = true
        }
    }

    // ── Start-up ──

    init {
        // The settings come first: the splash stays up (sessionRestore Loading) until both are read.
        appScope.launch {
            loadLocalSettings()
            runValidateOrRecoverSession(this@AppState)
        }
        registerTaskRemovedHook { appScope.launch { runShutdownForExit(this@AppState) } }
        appScope.launch { PlatformPushIntentBridge.incomingCalls.collect(AppState9Collector(this@AppState)) }
        appScope.launch { PlatformPushIntentBridge.callEndedByUser.collect(AppState10Collector(this@AppState)) }
        appScope.launch { PlatformPushIntentBridge.messageNotificationTaps.collect(AppState11Collector(this@AppState)) }
        appScope.launch { PlatformPushIntentBridge.inviteLinkTokens.collect(AppState12Collector(this@AppState)) }
        appScope.launch { currentUser.collect(AppState13Collector(this@AppState)) }
    }
}
