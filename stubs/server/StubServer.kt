// Stand-in for the app's backend: the in-memory replacement server (REST under /api/v1, WebSocket /ws, files).
package stubserver

import im.hermes.client.model.*
import io.ktor.http.*
import io.ktor.http.content.*
import io.ktor.server.application.*
import io.ktor.server.cio.*
import io.ktor.server.engine.*
import io.ktor.server.request.*
import io.ktor.server.response.*
import io.ktor.server.routing.*
import io.ktor.server.websocket.*
import io.ktor.utils.io.*
import io.ktor.websocket.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.io.readByteArray
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.*
import java.security.SecureRandom
import java.time.Instant
import java.util.Timer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.fixedRateTimer
import kotlin.time.Duration.Companion.seconds

internal val J = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true; coerceInputValues = true }
internal inline fun <reified T> T.js(): JsonElement = J.encodeToJsonElement(this)
internal fun jv(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray(v.map(::jv))
    else -> error("not JSON: $v")
}
internal fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { it.first to jv(it.second) })
internal val OK = obj("ok" to true)

/** An error answer: HTTP [status] with body {error, code, message}. */
internal class ApiFail(val status: Int, msg: String, val code: String) : Exception(msg)
internal fun fail(status: Int, msg: String): Nothing = throw ApiFail(status, msg, when (status) {
    400 -> "bad_request"; 401 -> "unauthorized"; 403 -> "forbidden"; 404 -> "not_found"; 409 -> "conflict"
    410 -> "gone"; 413 -> "too_large"; 429 -> "too_many_requests"; else -> "error"
})

internal fun now() = System.currentTimeMillis() / 1000
internal fun iso(sec: Long): String = Instant.ofEpochSecond(sec).toString()
private val rng = SecureRandom()
internal fun rnd(n: Int = 24) = ByteArray(n).also(rng::nextBytes).joinToString("") { "%02x".format(it) }
internal fun digits(n: Int) = (1..n).joinToString("") { rng.nextInt(10).toString() }
internal fun hmac(alg: String, key: ByteArray, data: ByteArray): ByteArray =
    Mac.getInstance(alg).apply { init(SecretKeySpec(key, alg)) }.doFinal(data)

/** One request: its body (text, or multipart fields and file), the caller's token, the answer's status. */
internal class Ctx(val call: ApplicationCall) {
    var text = ""
    val form = mutableMapOf<String, String>()
    var file: FilePart? = null
    lateinit var tok: TokenRec
    var status = 200
    val uid get() = tok.userId
    val did get() = tok.deviceId
    fun q(n: String) = call.request.queryParameters[n]
    fun id(n: String = "id") = call.parameters[n]?.toLongOrNull() ?: fail(404, "not found")
    inline fun <reified T> body(): T = J.decodeFromString(text.ifBlank { "{}" })
    val o: JsonObject get() = body()

    suspend fun load(maxBytes: Long) {
        if (call.request.contentType().match(ContentType.MultiPart.FormData)) {
            call.receiveMultipart(maxBytes).forEachPart { p ->
                when (p) {
                    is PartData.FileItem -> file = FilePart(p.originalFileName ?: "file",
                        p.contentType?.withoutParameters()?.toString() ?: "application/octet-stream",
                        p.provider().readRemaining().readByteArray())
                    is PartData.FormItem -> form[p.name ?: ""] = p.value
                    else -> {}
                }
                p.dispose()
            }
        } else if ((call.request.headers[HttpHeaders.ContentLength]?.toLongOrNull() ?: 0) > 0 || call.request.headers[HttpHeaders.TransferEncoding] != null) {
            text = call.receiveText() // a body-less request (no length) may hold its connection open: read nothing then
        }
    }
}

internal class FilePart(val name: String, val type: String, val bytes: ByteArray)
internal class Conn(val userId: Long, val deviceId: Long) { val q = Channel<String>(Channel.UNLIMITED) }
private const val CLOSE = "\u0000close"

/**
 * The replacement server. All state lives in memory and changes under [lock]; login codes, which a
 * real backend would send by SMS or e-mail, are printed and kept for [lastCode].
 */
class StubServer(internal val accessTtl: Long = 3600, internal val rpId: String = "localhost") {
    internal val lock = Any()
    internal var base = ""
    internal val secret = rnd(32).toByteArray()
    internal val maxUpload = 500L * 1024 * 1024
    /** Answers of GET /config/public and /config/client; tests may change them. */
    var config = PublicAppConfig(emailRegistrationEnabled = true, emailSigninEnabled = true,
        googleOAuthEnabled = true, appleOAuthEnabled = true)
    var clientConfig = ClientConfig()
    /** Header X-Admin-Token of POST /api/v1/admin/announcements. */
    val adminToken = rnd(16)

    private var nextId = 10000L
    internal fun nid() = ++nextId
    internal val users = LinkedHashMap<Long, UserRec>()
    internal val devices = LinkedHashMap<Long, DeviceRec>()
    internal val tokens = HashMap<String, TokenRec>()
    internal val codes = HashMap<String, CodeRec>()
    internal val challenges = HashMap<String, ChallengeRec>()
    internal val webauthn = HashMap<String, WebAuthnRec>()
    internal val contacts = LinkedHashMap<Pair<Long, Long>, ContactRec>()
    internal val blocks = LinkedHashMap<Pair<Long, Long>, Long>()
    internal val convs = LinkedHashMap<Long, ConvRec>()
    internal val groups = LinkedHashMap<Long, GroupRec>()
    internal val channels = LinkedHashMap<Long, ChannelRec>()
    internal val media = HashMap<String, MediaRec>()
    internal val uploads = HashMap<String, UploadRec>()
    internal val calls = LinkedHashMap<Long, CallRec>()
    internal val scheduled = LinkedHashMap<String, SchedRec>()
    internal val announcements = mutableListOf<Announcement>()
    internal val reports = mutableListOf<Pair<Long, ReportRequest>>()
    internal val conns = mutableListOf<Conn>()

    /** The last login code sent to a phone number or e-mail address (what the SMS or e-mail would carry). */
    fun lastCode(target: String): String? = synchronized(lock) {
        (codes["phone:${target.trim()}"] ?: codes["email:${target.trim().lowercase()}"])?.code
    }

    /** The current RFC 6238 code of a TOTP secret (base32), as an authenticator app shows it. */
    fun totpCode(secret: String): String = totpAt(secret, now() / 30)

    /** Publishes an announcement (also reachable as POST /api/v1/admin/announcements). */
    fun announce(title: String, content: String, pinned: Boolean = false): Announcement = synchronized(lock) {
        Announcement(nid(), title, content, pinned, iso(now())).also { announcements += it }
    }

    private var engine: EmbeddedServer<*, *>? = null
    private var timer: Timer? = null

    /** Starts on 127.0.0.1:[port] (0 = a free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val srv = embeddedServer(CIO, port = port, host = "127.0.0.1") { module() }.start(wait = false)
        engine = srv
        val bound = runBlocking { srv.engine.resolvedConnectors().first().port }
        base = "http://127.0.0.1:$bound"
        timer = fixedRateTimer("stub-server-tick", daemon = true, period = 1000) { synchronized(lock) { runCatching { tick() }.onFailure { it.printStackTrace() } } }
        println("[stub-server] listening on $base")
        return bound
    }

    fun stop() {
        timer?.cancel()
        engine?.stop(100, 1000)
        engine = null
    }

    private fun Application.module() {
        install(WebSockets) { pingPeriod = 15.seconds; timeout = 60.seconds }
        routing {
            route("/api/v1") {
                authApi(this); userApi(this); chatApi(this); groupApi(this); mediaApi(this); callApi(this); keyApi(this)
            }
            fileRoutes(this)
            route("/ws") {
                createChild(TokenSelector(false)).handle {
                    call.respondText(err("unauthorized", "invalid token").toString(), ContentType.Application.Json, HttpStatusCode.Unauthorized)
                }
                createChild(TokenSelector(true)).webSocket { socket(this) }
            }
        }
    }

    private inner class TokenSelector(val valid: Boolean) : RouteSelector() {
        override suspend fun evaluate(context: RoutingResolveContext, segmentIndex: Int) =
            if ((wsToken(context.call.request.queryParameters["token"]) != null) == valid) RouteSelectorEvaluation.Constant
            else RouteSelectorEvaluation.Failed
    }

    private fun wsToken(t: String?): TokenRec? = synchronized(lock) {
        tokens[t ?: ""]?.takeIf { !it.refresh && it.exp >= now() && devices[it.deviceId]?.revoked == false }
    }

    private suspend fun socket(ws: DefaultWebSocketServerSession) {
        val t = wsToken(ws.call.request.queryParameters["token"])
            ?: return ws.close(CloseReason(4001, "revoked"))
        val conn = Conn(t.userId, t.deviceId)
        synchronized(lock) { conns += conn; presenceChanged(t.userId) }
        val writer = ws.launch {
            for (text in conn.q) {
                if (text == CLOSE) { ws.close(CloseReason(4001, "revoked")); break }
                ws.send(Frame.Text(text))
            }
        }
        try {
            for (f in ws.incoming) if (f is Frame.Text) {
                val text = f.readText()
                synchronized(lock) { clientFrame(conn, text) }
            }
        } finally {
            conn.q.close()
            writer.cancel()
            synchronized(lock) {
                conns -= conn
                users[conn.userId]?.lastSeen = now()
                presenceChanged(conn.userId)
            }
        }
    }

    /** Frames a client sends: heartbeat, typing_start, sync_request; others are ignored. */
    private fun clientFrame(c: Conn, text: String) {
        val env = runCatching { J.decodeFromString<WsEnvelope>(text) }.getOrNull()
            ?: return send(c, "error", obj("code" to "bad_frame", "message" to "not a JSON envelope"))
        val p = env.payload as? JsonObject
        users[c.userId]?.lastSeen = now()
        when (env.type) {
            "heartbeat" -> send(c, "heartbeat_ack", obj("ts" to now()))
            "typing_start" -> p?.get("conversation_id")?.jsonPrimitive?.longOrNull
                ?.let { convs[it] }?.takeIf { c.userId in it.members }?.let { typing(it, c.userId) }
            "sync_request" -> {
                val after = p?.get("last_global_seq")?.jsonPrimitive?.longOrNull ?: 0
                val u = users[c.userId] ?: return
                val items = u.events.filter { it.first > after }
                val page = items.take(200)
                send(c, "sync_response", obj("items" to page.map { WsSyncItem(it.second).js() },
                    "last_global_seq" to (page.lastOrNull()?.first ?: u.evSeq), "has_more" to (items.size > page.size)))
            }
        }
    }

    private fun send(c: Conn, type: String, payload: JsonElement) {
        c.q.trySend(obj("type" to type, "payload" to payload).toString())
    }

    /**
     * Pushes an event to every live socket of [uids] (each user's own event seq), but not to device
     * [skip]; [only] limits it to one device. [payload] renders it per user and device (null = skip).
     */
    internal fun push(uids: Iterable<Long>, type: String, skip: Long = 0, only: Long = 0, sync: WsSyncEvent? = null,
                      payload: (Long, Long) -> JsonElement?) {
        for (uid in uids.toSet()) {
            val u = users[uid] ?: continue
            val seq = ++u.evSeq
            if (sync != null) { u.events.addLast(seq to sync); if (u.events.size > 1000) u.events.removeFirst() }
            for (c in conns) if (c.userId == uid && c.deviceId != skip && (only == 0L || c.deviceId == only)) {
                val p = payload(uid, c.deviceId) ?: continue
                c.q.trySend(obj("type" to type, "payload" to p, "seq" to seq).toString())
            }
        }
    }

    /** Revokes a device's tokens; its sockets get session_revoked and are closed with 4001. */
    internal fun revoke(d: DeviceRec, reason: String) {
        d.revoked = true
        tokens.values.removeIf { it.deviceId == d.id }
        for (c in conns) if (c.deviceId == d.id) {
            send(c, "session_revoked", obj("reason" to reason, "device_id" to d.id.toString()))
            c.q.trySend(CLOSE)
        }
    }

    internal fun online(uid: Long) = conns.any { it.userId == uid } || (users[uid]?.lastSeen ?: 0) > now() - 90

    private fun presenceChanged(uid: Long) {
        val peers = contacts.keys.filter { it.second == uid }.map { it.first } +
            convs.values.filter { it.type == 1 && uid in it.members }.flatMap { it.members.keys }
        push(peers.filter { it != uid }, "presence") { v, _ -> presence(uid, v).js() }
    }

    internal fun authorize(call: ApplicationCall): TokenRec {
        val h = call.request.headers[HttpHeaders.Authorization] ?: fail(401, "missing token")
        val t = tokens[h.removePrefix("Bearer").trim()]?.takeIf { !it.refresh } ?: fail(401, "invalid token")
        if (t.exp < now()) fail(401, "token expired")
        val d = devices[t.deviceId]!!
        d.lastActive = now()
        users[t.userId]!!.lastSeen = now()
        return t
    }

    internal fun err(code: String, msg: String) = obj("error" to msg, "code" to code, "message" to msg)

    private suspend fun serve(call: ApplicationCall, auth: Boolean, h: Ctx.() -> JsonElement?) {
        val c = Ctx(call)
        val out: JsonElement = try {
            c.load(maxUpload + 1024 * 1024)
            synchronized(lock) { if (auth) c.tok = authorize(call); c.h() ?: OK }
        } catch (e: ApiFail) {
            c.status = e.status; err(e.code, e.message ?: "")
        } catch (e: Exception) {
            if (e is SerializationException || e is IllegalArgumentException) { c.status = 400; err("bad_request", e.message ?: "bad request") }
            else { e.printStackTrace(); c.status = 500; err("internal", e.toString()) }
        }
        if (c.status == 204) call.respond(HttpStatusCode.NoContent)
        else call.respondText(out.toString(), ContentType.Application.Json, HttpStatusCode.fromValue(c.status))
    }

    internal fun Route.on(m: HttpMethod, path: String, auth: Boolean, h: Ctx.() -> JsonElement?) {
        route(path, m) { handle { serve(call, auth, h) } }
    }
    internal fun Route.GET(path: String, auth: Boolean = true, h: Ctx.() -> JsonElement?) = on(HttpMethod.Get, path, auth, h)
    internal fun Route.POST(path: String, auth: Boolean = true, h: Ctx.() -> JsonElement?) = on(HttpMethod.Post, path, auth, h)
    internal fun Route.PUT(path: String, h: Ctx.() -> JsonElement?) = on(HttpMethod.Put, path, true, h)
    // Fix made on the api branch: HermesApi sends PATCH as POST with X-HTTP-Method-Override, since
    // the JVM's HttpURLConnection (the Android engine on this host) refuses the PATCH method.
    internal fun Route.PATCH(path: String, h: Ctx.() -> JsonElement?) {
        on(HttpMethod.Patch, path, true, h)
        route(path, HttpMethod.Post) { header("X-HTTP-Method-Override", "PATCH") { handle { serve(call, true, h) } } }
    }
    internal fun Route.DELETE(path: String, h: Ctx.() -> JsonElement?) = on(HttpMethod.Delete, path, true, h)

    /** Once a second: fires due scheduled messages, destroys expired messages, ends unanswered calls. */
    internal fun tick() {
        val t = now()
        scheduled.values.filter { it.at <= t }.forEach { s ->
            scheduled.remove(s.id)
            convs[s.convId]?.takeIf { s.userId in it.members }?.let { runCatching { send(it, s.userId, 0, s.req, JsonObject(emptyMap())) } }
        }
        for (c in convs.values) for (r in c.msgs.values) if (r.destroyAt in 1..t && r.m.deletedAt == null) deleteForAll(c, r, 0)
        calls.values.filter { it.status == 0 && !it.group && it.startedAt < t - 45 }.forEach { finishCall(it, it.callerId, 0, 4) }
    }
}

fun main(args: Array<String>) {
    val port = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("[stub-server] http://127.0.0.1:$port (Ctrl-C stops it)")
    Thread.currentThread().join()
}
