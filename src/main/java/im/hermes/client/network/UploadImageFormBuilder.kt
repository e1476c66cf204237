/*
 * Adds one multipart part keyed "file" holding the image bytes, with the supplied content type and
 * quoted file name as part headers; as a function of FormBuilder, an instance plugs straight into
 * form construction.
 */
package im.hermes.client.network

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

internal class UploadImageFormBuilder(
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
