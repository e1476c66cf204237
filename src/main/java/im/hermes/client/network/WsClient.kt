/*
 * Keeps one OkHttp WebSocket session per owner and token, and publishes decoded envelopes, debug
 * lines and a connected flag as flows. connect records the owner, token and scope under
 * connectionLock, starts a new generation through beginConnectionAttemptLocked, and then doConnect
 * opens the socket. Each listener callback and each reconnect timer re-checks isCurrentConnection,
 * so a replaced socket cannot change shared state. A close or a failure leads to
 * scheduleReconnect, which waits with exponential backoff and then starts a fresh generation.
 * disconnect moves the generation on and clears the owner and token, so no reconnect happens until
 * connect is called again.
 */
package im.hermes.client.network

import im.hermes.client.model.WsEnvelope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.util.concurrent.TimeUnit

class WsClient(private val baseUrl: String) {
    /**
     * ignoreUnknownKeys lets the server send envelope fields that WsEnvelope does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * A read timeout of 0 means no read timeout, so an idle socket stays open; the 20-second ping
     * lets OkHttp notice a dead peer and report it through onFailure.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .pingInterval(20, TimeUnit.SECONDS)
        .build()

    @Volatile private var ws: WebSocket? = null
    /**
     * There is no replay here, only 64 buffered slots. When collectors fall behind and the buffer
     * is full, tryEmit returns false and the envelope is lost.
     */
    private val _messages = MutableSharedFlow<WsOwnedEvent<WsEnvelope>>(extraBufferCapacity = 64)
    /** Decoded envelopes, tagged with the session owner of the socket that received them. */
    val messages: SharedFlow<WsOwnedEvent<WsEnvelope>> = _messages.asSharedFlow()
    // Debug stream: the last 64 events replay to new collectors; owner wrappers let
    // collectors drop events from an old session.
    private val _events = MutableSharedFlow<WsOwnedEvent<String>>(replay = 64, extraBufferCapacity = 64)
    /** Owned socket/debug events. */
    val events: SharedFlow<WsOwnedEvent<String>> = _events.asSharedFlow()

    private val _connected = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = _connected.asStateFlow()

    // Reconnect state
    @Volatile private var lastToken: String? = null
    @Volatile private var lastScope: CoroutineScope? = null
    @Volatile private var activeOwner: Any? = null
    /**
     * Bumped on every new attempt and on disconnect. Callbacks capture the value current at launch
     * and do nothing once it has moved on.
     */
    @Volatile private var connectionGeneration = 0L
    @Volatile private var intentionalDisconnect = false
    /**
     * Backoff index; reset to 0 on a successful open or a fresh connect.
     */
    @Volatile private var reconnectAttempt = 0
    @Volatile private var reconnectJob: Job? = null
    /**
     * connect uses this to treat an attempt started less than 9 seconds ago as still in progress.
     */
    @Volatile private var connectStartedAtMs = 0L
    private val connectionLock = Any()

    /**
     * Examples: attempt 0 gives 0 ms, 3 gives 4000 ms, and 6 or more caps the shift at 5, giving
     * 32, which min then limits to 30000 ms.
     */
    private fun computeBackoffMs(attempt: Int): Long {
        if (attempt <= 0) return 0
        val base = 1 shl (attempt - 1).coerceAtMost(5) // 1,2,4,8,16,32
        return (minOf(base, 30).toLong()) * 1000L      // cap 30s
    }

    fun connect(token: String, owner: Any, scope: CoroutineScope) {
        val generation = synchronized(connectionLock) {
            // A repeat call with the same owner (by reference) and an equal token is ignored while
            // connected or within 9 seconds of the last start; after that, a stalled attempt is
            // replaced.
            if (
                activeOwner === owner &&
                lastToken == token &&
                (_connected.value || System.currentTimeMillis() - connectStartedAtMs < 9_000L)
            ) {
                return
            }
            intentionalDisconnect = false
            activeOwner = owner
            lastToken = token
            lastScope = scope
            // An explicit connect cancels any pending reconnect and restarts backoff from zero.
            reconnectJob?.cancel(); reconnectJob = null; reconnectAttempt = 0
            beginConnectionAttemptLocked()
        }
        doConnect(token, owner, scope, generation)
    }

    private fun beginConnectionAttemptLocked(): Long {
        connectionGeneration += 1
        connectStartedAtMs = System.currentTimeMillis()
        // Because the generation has already moved, the old socket's close callbacks fail
        // isCurrentConnection and do not schedule a reconnect.
        val old = ws; ws = null; _connected.value = false; old?.close(1000, "replaced")
        return connectionGeneration
    }

    private fun isCurrentConnection(generation: Long, owner: Any): Boolean =
        !intentionalDisconnect && generation == connectionGeneration && activeOwner === owner

    /** Issue a connect attempt using already-captured params. */
    private fun doConnect(token: String, owner: Any, scope: CoroutineScope, generation: Long) {
        // Only the scheme prefix is rewritten, and the token is appended exactly as given.
        val wsUrl = baseUrl
            .replace("http://", "ws://")
            .replace("https://", "wss://")
            .trimEnd('/') + "/ws?token=$token"
        scope.launch {
            // This is checked again after the suspending emit, because connect, disconnect or a
            // reconnect may run in between.
            if (!isCurrentConnection(generation, owner)) return@launch
            // The token is left out of the logged URL.
            _events.emit(WsOwnedEvent(owner, "[WS] connecting ${wsUrl.substringBefore("?token=")} (attempt ${reconnectAttempt + 1})"))
            if (!isCurrentConnection(generation, owner)) return@launch
            val request = Request.Builder().url(wsUrl).build()
            // newWebSocket returns at once, and the listener runs later on OkHttp threads, so
            // every callback checks the captured generation and owner again.
            val newWs = http.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    synchronized(connectionLock) {
                        if (!isCurrentConnection(generation, owner)) {
                            return
                        }
                        // ws may be set both here and after newWebSocket returns; both paths store
                        // the same socket.
                        ws = webSocket
                        _connected.value = true
                        reconnectAttempt = 0
                    }
                    if (!isCurrentConnection(generation, owner)) return
                    _events.tryEmit(WsOwnedEvent(owner, "[WS] connected"))
                }
                override fun onMessage(webSocket: WebSocket, text: String) {
                    if (!isCurrentConnection(generation, owner)) return
                    _events.tryEmit(WsOwnedEvent(owner, "[WS IN] $text"))
                    // Decode failures are swallowed, so a malformed frame shows up only in the
                    // debug stream.
                    runCatching {
                        val env = json.decodeFromString<WsEnvelope>(text)
                        if (isCurrentConnection(generation, owner)) {
                            _messages.tryEmit(WsOwnedEvent(owner, env))
                        }
                    }
                }
                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    // Binary frames are ignored.
                }
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    synchronized(connectionLock) {
                        if (!isCurrentConnection(generation, owner)) {
                            return
                        }
                        // ws is cleared only if it still refers to this socket, not to a newer
                        // one.
                        if (ws === webSocket) ws = null
                        _connected.value = false
                    }
                    if (!isCurrentConnection(generation, owner)) return
                    _events.tryEmit(WsOwnedEvent(owner, "[WS closed] code=$code reason=$reason"))
                    scheduleReconnect(generation, owner)
                }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    synchronized(connectionLock) {
                        if (!isCurrentConnection(generation, owner)) {
                            return
                        }
                        if (ws === webSocket) ws = null
                        _connected.value = false
                    }
                    if (!isCurrentConnection(generation, owner)) return
                    _events.tryEmit(WsOwnedEvent(owner, "[WS error] ${t.message} http=${response?.code}"))
                    // A 401 or 403 handshake notifies onAuthRejected, but a reconnect is still
                    // scheduled with the stored token unless the callback calls connect or
                    // disconnect first.
                    if (response?.code == 401 || response?.code == 403) {
                        if (!isCurrentConnection(generation, owner)) return
                        _events.tryEmit(WsOwnedEvent(owner, "[WS] 握手被拒(${response.code})→ 請求換證"))
                        if (isCurrentConnection(generation, owner)) {
                            runCatching { onAuthRejected?.invoke(owner) }
                        }
                    }
                    scheduleReconnect(generation, owner)
                }
            })
            // If the attempt went stale while the socket was being created, the new socket is
            // cancelled instead of stored.
            synchronized(connectionLock) {
                if (isCurrentConnection(generation, owner)) {
                    ws = newWs
                } else {
                    newWs.cancel()
                }
            }
        }
    }

    private fun scheduleReconnect(expectedGeneration: Long, owner: Any) {
        val job = synchronized(connectionLock) {
            if (!isCurrentConnection(expectedGeneration, owner)) return
            val token = lastToken ?: return
            val scope = lastScope ?: return
            reconnectJob?.cancel()
            val delayMs = computeBackoffMs(reconnectAttempt)
            if (isCurrentConnection(expectedGeneration, owner)) {
                _events.tryEmit(WsOwnedEvent(owner, "[WS] reconnect in ${delayMs}ms (next attempt #${reconnectAttempt + 1})"))
            }
            // The job is lazy and starts only after the lock is released and reconnectJob is
            // assigned. With a zero delay and an inline dispatcher, an eager start could clear
            // reconnectJob, and the later assignment would then overwrite that with a finished
            // job.
            val scheduled = scope.launch(start = CoroutineStart.LAZY) {
                delay(delayMs)
                val fireGeneration = synchronized(connectionLock) {
                    // A connect or disconnect during the delay makes this timer stale.
                    if (!isCurrentConnection(expectedGeneration, owner)) return@launch
                    reconnectJob = null
                    // Trace: the first drop has attempt 0, so it reconnects at once and the
                    // counter becomes 1. If that fails, it waits 1000 ms and the counter becomes
                    // 2, then 2000 ms, and so on.
                    reconnectAttempt += 1
                    beginConnectionAttemptLocked()
                }
                doConnect(token, owner, scope, fireGeneration)
            }
            reconnectJob = scheduled
            scheduled
        }
        job.start()
    }

    /**
     * type is inserted without escaping and payload is inserted as raw JSON. With no current
     * socket, the message is dropped silently, and the Boolean from WebSocket.send is ignored.
     */
    suspend fun send(type: String, payload: String? = null) {
        val data = if (payload != null) {
            """{"type":"$type","payload":$payload}"""
        } else {
            """{"type":"$type"}"""
        }
        // The socket is read under the lock so the owner, generation and ws are consistent;
        // sending happens outside it.
        val socket = synchronized(connectionLock) {
            val owner = activeOwner ?: return@synchronized null
            val generation = connectionGeneration
            ws?.takeIf { isCurrentConnection(generation, owner) }
        }
        socket?.send(data)
    }

    /**
     * Same as send, but the text goes out unchanged.
     */
    suspend fun sendRaw(json: String) {
        val socket = synchronized(connectionLock) {
            val owner = activeOwner ?: return@synchronized null
            val generation = connectionGeneration
            ws?.takeIf { isCurrentConnection(generation, owner) }
        }
        socket?.send(json)
    }

    /**
     * Invoked with the rejected session owner on handshake 401/403.
     */
    @Volatile var onAuthRejected: ((Any) -> Unit)? = null

    /**
     * Every outstanding callback and timer becomes stale; a later connect must supply the token
     * and scope again.
     */
    fun disconnect() {
        synchronized(connectionLock) {
            intentionalDisconnect = true
            connectionGeneration += 1
            activeOwner = null
            lastToken = null; lastScope = null
            reconnectJob?.cancel(); reconnectJob = null
            val old = ws; ws = null; _connected.value = false
            old?.close(1000, "bye")
        }
    }
}
