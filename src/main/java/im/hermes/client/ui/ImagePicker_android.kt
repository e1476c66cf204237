/*
 * Lets the UI pick one image, several images or any file through AndroidImagePickerHost and load
 * the chosen content into memory. Each entry point gets URIs from the host, then takes the current
 * activity's ContentResolver and reads on Dispatchers.IO. Before a read, the size the provider
 * reports is checked; an oversize pick stores its limit in PickerFeedback.tooLargeMb and yields
 * null.
 */
package im.hermes.client.ui

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * True whenever the host currently holds an activity.
 */
fun isImagePickerSupported(): Boolean =
    AndroidImagePickerHost.activity() != null

/**
 * Null when the pick is cancelled or no activity is left once it returns.
 */
suspend fun pickImageBytes(): PickedImage? {
    val uri = AndroidImagePickerHost.pickImage() ?: return null
    val activity = AndroidImagePickerHost.activity() ?: return null
    val resolver = activity.contentResolver
    return withContext(Dispatchers.IO) {
        resolver.readUri(uri)
    }
}

suspend fun pickMultipleImageBytes(): List<PickedImage> {
    val uris = AndroidImagePickerHost.pickMultipleImages()
    if (uris.isEmpty()) return emptyList()
    val activity = AndroidImagePickerHost.activity() ?: return emptyList()
    val resolver = activity.contentResolver
    return withContext(Dispatchers.IO) {
        // mapNotNull drops unreadable or oversize images, so the list can be shorter than uris.
        uris.mapNotNull { resolver.readUri(it) }
    }
}

fun isFilePickerSupported(): Boolean =
    AndroidImagePickerHost.activity() != null

suspend fun pickAnyFileBytes(): PickedFile? {
    val uri = AndroidImagePickerHost.pickAnyFile() ?: return null
    val activity = AndroidImagePickerHost.activity() ?: return null
    val resolver = activity.contentResolver
    return withContext(Dispatchers.IO) {
        resolver.readUriAsFile(uri)
    }
}

private fun ContentResolver.readUri(uri: Uri): PickedImage? {
    // Unknown types fall back to JPEG, and a missing display name becomes a timestamped .jpg name.
    val mime = getType(uri) ?: "image/jpeg"
    val name = query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
        if (c.moveToFirst()) c.getString(0) else null
    } ?: "image-${System.currentTimeMillis()}.jpg"
    // Images are limited to 500 MiB.
    if (uriSizeBytes(uri) > 524288000L) {
        // 524288000 = 500 × 1024 × 1024; an unknown size of -1 passes the check.
        PickerFeedback.tooLargeMb = 500; return null
    }
    // Reads the whole stream into one array.
    val bytes = openInputStream(uri)?.use { it.readBytes() } ?: return null
    return PickedImage(bytes, name, mime)
}

private fun ContentResolver.readUriAsFile(uri: Uri): PickedFile? {
    val mime = getType(uri) ?: "application/octet-stream"
    val name = query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
        if (c.moveToFirst()) c.getString(0) else null
    } ?: "file-${System.currentTimeMillis()}"
    // Arbitrary files are limited to 100 MiB.
    if (uriSizeBytes(uri) > 104857600L) {
        // 104857600 = 100 × 1024 × 1024.
        PickerFeedback.tooLargeMb = 100; return null
    }
    val bytes = openInputStream(uri)?.use { it.readBytes() } ?: return null
    return PickedFile(bytes, name, mime)
}

/** Returns the size reported by the provider, or -1 when it is unknown. */
private fun ContentResolver.uriSizeBytes(uri: Uri): Long {
    // A missing row or null size gives -1, as does a null cursor.
    query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
        return if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else -1L
    }
    return -1L
}
