package im.hermes.client

import java.net.URLConnection

/** The MIME type a file name's extension stands for; "application/octet-stream" when unknown. */
fun guessMimeType(name: String): String =
    URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
