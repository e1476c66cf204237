/*
 * Builds a two-part multipart form for video uploads: the bytes under "file" with content-type and
 * file-name headers, then a plain "duration" field in seconds.
 */
package im.hermes.client.network

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

internal class UploadVideoFormBuilder(
    private val bytes: ByteArray,
    private val durationSeconds: Int,
    private val contentType: String,
    private val fileName: String,
) : (FormBuilder) -> Unit {
    override fun invoke(form: FormBuilder) {
        form.append(
            key = "file",
            value = bytes,
            headers = Headers.build {
                append(HttpHeaders.ContentType, contentType)
                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
            },
        )
        // Durations below one, including zero or negatives, are sent as "1"; a duration of 5 is
        // sent as "5".
        form.append(key = "duration", value = durationSeconds.coerceAtLeast(1).toString())
    }
}
