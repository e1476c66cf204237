// Host stand-in: the device's media store (MediaStore's "media" provider), keeping what is saved into it as files.
package host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** Rows of any collection (images, videos, downloads) with their files; a row's file is named by its id. */
class HostMediaStore : ContentProvider() {
    private val rows = ConcurrentHashMap<Long, ContentValues>()
    private val ids = AtomicLong()
    private val dir by lazy { File(context!!.cacheDir, "media-store").apply { mkdirs() } }

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = ids.incrementAndGet()
        rows[id] = ContentValues(values ?: ContentValues())
        File(dir, "$id").createNewFile()
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        rows[ContentUris.parseId(uri)]?.let { ParcelFileDescriptor.open(File(dir, "${ContentUris.parseId(uri)}"), ParcelFileDescriptor.parseMode(mode)) }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        rows[ContentUris.parseId(uri)]?.let { it.putAll(values ?: ContentValues()); 1 } ?: 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        rows.remove(ContentUris.parseId(uri))?.let { File(dir, "${ContentUris.parseId(uri)}").delete(); 1 } ?: 0

    override fun getType(uri: Uri): String? = rows[ContentUris.parseId(uri)]?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    /**
     * Unlike the platform's media store, this ignores selection and sort order, answers only a URI
     * ending in a row id, and with a null projection gives two columns instead of all.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val cols = projection ?: arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE)
        return MatrixCursor(cols).apply { rows[ContentUris.parseId(uri)]?.let { row -> addRow(cols.map { row.get(it) }) } }
    }
}
