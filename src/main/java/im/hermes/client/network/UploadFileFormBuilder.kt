/*
 * Fills a Ktor multipart form with a single part keyed "file" that carries the raw bytes, sending
 * the given content type and quoted file name as that part's headers; an instance can be passed
 * directly as the form-building function.
 */
package im.hermes.client.network

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

internal class UploadFileFormBuilder(
    private val bytes: ByteArray,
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
    }
}
