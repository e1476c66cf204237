/*
 * Saves downloaded bytes to shared storage and later checks or opens them by the locator string
 * the save returns. On Android Q and later the file goes through MediaStore and the locator is its
 * content Uri. On older systems it lands in the app's own Downloads folder and the locator is
 * empty. The other two functions return false for an empty locator, so those older saves can't be
 * checked or opened here.
 */
package im.hermes.client

import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveFileToDownloads(fileName: String, bytes: ByteArray, mimeType: String): SaveOutcome =
    withContext(Dispatchers.IO) {
        val ctx = HermesApp.appContext ?: return@withContext SaveOutcome.Failed
        // Only the last path segment is kept, so "a/b/c.pdf" becomes "c.pdf"; a name ending in "/"
        // or blank becomes "download".
        val safeName = fileName.substringAfterLast('/').ifBlank { "download" }
        // 媒體類(圖 / 影)進對應公共媒體集合;其餘進 Downloads。
        // 舊系統回落 app 專屬目錄。
        val isImage = mimeType.startsWith("image")
        val isVideo = mimeType.startsWith("video")
        // The collection and relativeDir pick by MIME prefix together, e.g. "image/png" goes to
        // Images under Pictures and "application/pdf" to Downloads.
        val collection = when {
            isImage -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            isVideo -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
        }
        val relativeDir = when {
            isImage -> Environment.DIRECTORY_PICTURES
            isVideo -> Environment.DIRECTORY_MOVIES
            else -> Environment.DIRECTORY_DOWNLOADS
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                val dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    ?: return@withContext SaveOutcome.Failed
                dir.mkdirs()
                // writeBytes replaces any file of the same name already in that folder.
                File(dir, safeName).writeBytes(bytes)
                // 不回填 URI:locator 為空字串。
                SaveOutcome.Saved("")
            } else {
                val resolver = ctx.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, safeName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir)
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val uri = resolver.insert(collection, values) ?: return@withContext SaveOutcome.Failed
                // A null output stream counts as a failed write, just like a throwing one.
                val wrote = runCatching { resolver.openOutputStream(uri)?.use { it.write(bytes) } ?: error("no output stream") }
                if (wrote.isFailure) {
                    // Removes the half-made entry; a failure to delete it is ignored.
                    runCatching { resolver.delete(uri, null, null) }
                    return@withContext SaveOutcome.Failed
                }
                resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
                SaveOutcome.Saved(uri.toString())
            }
        } catch (e: Throwable) {
            SaveOutcome.Failed
        }
    }

suspend fun savedFileExists(locator: String): Boolean = withContext(Dispatchers.IO) {
    if (locator.isBlank()) return@withContext false
    val ctx = HermesApp.appContext ?: return@withContext false
    try {
        // The stream only proves the Uri still opens; use closes it at once.
        ctx.contentResolver.openInputStream(android.net.Uri.parse(locator))?.use { true } ?: false
    } catch (e: Throwable) {
        false
    }
}

suspend fun openSavedFile(locator: String, mimeType: String): Boolean {
    if (locator.isBlank()) return false
    val ctx = HermesApp.appContext ?: return false
    return try {
        // locator 是已存檔案的 content Uri;用系統 ACTION_VIEW 開它。
        // 優先在 AndroidActivityHost.activityOrNull() 的 Activity context 上啟動,都沒有才回退到 application context。
        @Suppress("DEPRECATION")
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(android.net.Uri.parse(locator), mimeType)
            // Lets the chosen viewer app read the content Uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val host = AndroidActivityHost.activityOrNull()
        // 用 Intent.createChooser 包一層,每次都顯示應用選單。
        val chooser = Intent.createChooser(intent, null).apply {
            // Starting an activity from an application context needs a new task, which the
            // fallback may use.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        (host ?: ctx).startActivity(chooser)
        // True means the chooser was shown, not that an app opened the file.
        true
    } catch (e: Throwable) {
        false
    }
}
