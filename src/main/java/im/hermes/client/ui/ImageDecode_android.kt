package im.hermes.client.ui

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * Decode a PNG Data URL or raw Base64 string to a Compose [ImageBitmap].
 * Returns null if decoding fails.
 */
fun decodePngToBitmap(dataUrlOrBase64: String): ImageBitmap? {
    if (dataUrlOrBase64.isBlank()) return null
    // A data URL prefix is dropped by keeping the text after the first comma.
    val b64 = if (dataUrlOrBase64.contains(",")) {
        dataUrlOrBase64.substringAfter(",")
    } else {
        dataUrlOrBase64
    }
    return runCatching {
        val bytes = Base64.decode(b64, Base64.DEFAULT)
        // Any format BitmapFactory reads is accepted, not only PNG; invalid Base64 throws and
        // yields null.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    }.getOrNull()
}

/** Decode encoded image bytes to a Compose [ImageBitmap]; null if empty or undecodable. */
fun decodeImageBytes(bytes: ByteArray): ImageBitmap? {
    if (bytes.isEmpty()) return null
    return runCatching {
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    }.getOrNull()
}
