// Stand-in for the app's backend: media uploads (direct and multipart), presigned URLs and the file download routes.
package stubserver

import im.hermes.client.model.*
import io.ktor.http.*
import io.ktor.server.request.*
import io.ktor.server.response.*
import io.ktor.server.routing.*
import kotlinx.serialization.json.*
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.util.UUID
import javax.imageio.ImageIO

private fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }

private fun newKey(kind: String, name: String, type: String): String {
    val ext = name.substringAfterLast('.', "").takeIf { it.isNotEmpty() && it.length <= 8 && it.all(Char::isLetterOrDigit) }
        ?: type.substringAfter('/', "bin").takeWhile(Char::isLetterOrDigit).ifEmpty { "bin" }
    return "$kind/${UUID.randomUUID()}.${ext.lowercase()}"
}

/** An absolute download URL of [key], signed for an hour. */
internal fun StubServer.signedUrl(key: String): String {
    val exp = now() + 3600
    return "$base/files/$key?exp=$exp&sig=${sign("$key|$exp")}"
}
private fun StubServer.sign(s: String) = hmac("HmacSHA256", secret, s.toByteArray()).joinToString("") { "%02x".format(it) }

private fun StubServer.store(kind: String, name: String, type: String, bytes: ByteArray, owner: Long): MediaRec {
    if (bytes.size > maxUpload) fail(413, "file too large")
    val img = if (kind == "image") runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() else null
    return MediaRec(newKey(kind, name, type), bytes, type, name, owner, img?.width ?: 0, img?.height ?: 0).also { media[it.key] = it }
}

private fun StubServer.result(m: MediaRec, thumb: String = "") =
    MediaUploadResult(m.key, signedUrl(m.key), thumb, m.width, m.height, m.bytes.size.toLong(), m.name).js()

private fun StubServer.upload(c: Ctx, kind: String): JsonElement {
    val f = c.file ?: fail(400, "multipart part \"file\" missing")
    if (kind == "video" && (c.form["duration"]?.toIntOrNull() ?: 0) < 1) fail(400, "duration required")
    val m = store(kind, f.name, f.type, f.bytes, c.uid)
    return result(m, if (kind == "image") m.key else "")
}

private fun StubServer.part(id: String, n: Int, bytes: ByteArray, uid: Long?): JsonElement {
    val u = uploads[id]?.takeIf { uid == null || it.owner == uid } ?: fail(404, "upload not found")
    if (n !in 1..10000) fail(400, "part_number out of range")
    val etag = md5(bytes)
    u.parts[n] = bytes to etag
    return obj("part_number" to n, "etag" to etag)
}

internal fun StubServer.mediaApi(r: Route) = with(r) {
    POST("/media/images") { upload(this, "image") }
    POST("/media/files") { upload(this, "file") }
    POST("/media/audio") { upload(this, "audio") }
    POST("/media/videos") { upload(this, "video") }
    DELETE("/media/images") {
        val k = q("key") ?: fail(400, "key required")
        val m = media[k] ?: fail(404, "unknown key")
        if (m.owner != uid) fail(403, "not your upload")
        if (m.public || convs.values.any { c -> c.msgs.values.any { it.m.mediaKey == k || it.m.thumbnailKey == k || k in it.m.content } })
            fail(409, "object is in use")
        media.remove(k); null
    }
    GET("/media/presign") {
        val k = q("key") ?: fail(400, "key required")
        if (k !in media) fail(404, "unknown key")
        if (!canRead(k, uid)) fail(403, "no access to this object")
        PresignedUrlResponse(signedUrl(k)).js()
    }
    POST("/media/upload/init") {
        val b = o
        val name = b["file_name"]?.jsonPrimitive?.content ?: "file"; val type = b["content_type"]?.jsonPrimitive?.content ?: "application/octet-stream"
        val u = UploadRec(rnd(16), newKey("file", name, type), name, type, uid).also { uploads[it.id] = it }
        MultipartInitResponse(u.id, u.key).js()
    }
    POST("/media/upload/part") {
        val f = file
        val fields = if (f != null) form.mapValues { JsonPrimitive(it.value) } else o
        val id = fields["upload_id"]?.jsonPrimitive?.content ?: fail(400, "upload_id required")
        val n = fields["part_number"]?.jsonPrimitive?.content?.toIntOrNull() ?: fail(400, "part_number required")
        if (uploads[id]?.owner != uid) fail(404, "upload not found")
        if (f != null) part(id, n, f.bytes, uid)
        else { val exp = now() + 3600; obj("url" to "$base/files/upload/$id/$n?exp=$exp&sig=${sign("upload/$id/$n|$exp")}") }
    }
    POST("/media/upload/complete") {
        val b = body<CompleteMultipartRequest>()
        val u = uploads[b.uploadId]?.takeIf { it.owner == uid && it.key == b.key } ?: fail(404, "upload not found")
        if (b.parts.isEmpty()) fail(400, "no parts")
        val bytes = b.parts.sortedBy { it.partNumber }.map { p ->
            val (data, etag) = u.parts[p.partNumber] ?: fail(400, "part ${p.partNumber} missing")
            if (etag != p.etag.trim('"')) fail(400, "ETag mismatch for part ${p.partNumber}")
            data
        }.fold(ByteArray(0)) { a, x -> a + x }
        uploads.remove(u.id)
        if (bytes.size > maxUpload) fail(413, "file too large")
        result(MediaRec(u.key, bytes, u.type, u.name, uid).also { media[it.key] = it })
    }
    DELETE("/media/upload/abort") {
        val id = q("upload_id") ?: (text.takeIf { it.isNotBlank() }?.let { o["upload_id"]?.jsonPrimitive?.content }) ?: fail(400, "upload_id required")
        if (uploads[id]?.owner != uid) fail(404, "upload not found")
        uploads.remove(id); null
    }
}

/** GET /files/{key} (signed, or public/{key} for avatars) with Range support; PUT /files/upload/{id}/{part} (presigned part). */
internal fun StubServer.fileRoutes(r: Route) = with(r) {
    get("/files/{key...}") {
        val path = call.parameters.getAll("key")?.joinToString("/") ?: ""
        val pub = path.startsWith("public/")
        val key = path.removePrefix("public/")
        val exp = call.request.queryParameters["exp"]?.toLongOrNull() ?: 0
        val m = synchronized(lock) {
            media[key]?.takeIf { if (pub) it.public else exp >= now() && call.request.queryParameters["sig"] == sign("$key|$exp") }
        } ?: return@get call.respond(HttpStatusCode.Forbidden)
        val type = runCatching { ContentType.parse(m.type) }.getOrDefault(ContentType.Application.OctetStream)
        call.response.header(HttpHeaders.AcceptRanges, "bytes")
        val range = call.request.headers[HttpHeaders.Range]?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it.trim()) }
        if (range == null || m.bytes.isEmpty()) return@get call.respondBytes(m.bytes, type)
        val (a, b) = range.destructured
        val size = m.bytes.size.toLong()
        val start = if (a.isEmpty()) (size - (b.toLongOrNull() ?: 0)).coerceAtLeast(0) else a.toLong()
        val end = if (a.isEmpty() || b.isEmpty()) size - 1 else minOf(b.toLong(), size - 1)
        if (start > end || start >= size) {
            call.response.header(HttpHeaders.ContentRange, "bytes */$size")
            return@get call.respond(HttpStatusCode.RequestedRangeNotSatisfiable)
        }
        call.response.header(HttpHeaders.ContentRange, "bytes $start-$end/$size")
        call.respondBytes(m.bytes.copyOfRange(start.toInt(), end.toInt() + 1), type, HttpStatusCode.PartialContent)
    }
    put("/files/upload/{id}/{part}") {
        val id = call.parameters["id"] ?: ""; val n = call.parameters["part"]?.toIntOrNull() ?: 0
        val exp = call.request.queryParameters["exp"]?.toLongOrNull() ?: 0
        val bytes = call.receive<ByteArray>()
        val res = synchronized(lock) {
            if (exp < now() || call.request.queryParameters["sig"] != sign("upload/$id/$n|$exp")) null else runCatching { part(id, n, bytes, null) }.getOrNull()
        } ?: return@put call.respond(HttpStatusCode.Forbidden)
        call.response.header(HttpHeaders.ETag, "\"${res.jsonObject["etag"]!!.jsonPrimitive.content}\"")
        call.respondText(res.toString(), ContentType.Application.Json)
    }
}
