/*
 * Connects suspend functions to the activity-result pickers of a single host activity: a photo or
 * video picker, a multi-item picker, the camera and a generic content chooser. attach registers a
 * launcher for each one, and every picking call parks a CompletableDeferred that the matching
 * result callback completes. detach cancels whatever is still waiting and drops the activity.
 * Because of that, every call returns null or an empty result until attach has run.
 */
package im.hermes.client.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object AndroidImagePickerHost {

    /**
     * All fields are volatile because they are written from the activity lifecycle and read from
     * whichever coroutine starts a pick.
     */
    @Volatile
    private var activityRef: ComponentActivity? = null
    @Volatile
    private var launcher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    @Volatile
    private var multiLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    @Volatile
    private var cameraLauncher: ActivityResultLauncher<Uri>? = null
    @Volatile
    private var fileLauncher: ActivityResultLauncher<String>? = null
    /**
     * A non-null deferred marks a request still in flight. The result callback completes it and
     * clears it, which lets the next request start.
     */
    @Volatile
    private var pending: CompletableDeferred<Uri?>? = null
    @Volatile
    private var multiPending: CompletableDeferred<List<Uri>>? = null
    @Volatile
    private var cameraPending: CompletableDeferred<Boolean>? = null
    @Volatile
    private var filePending: CompletableDeferred<Uri?>? = null

    fun activity(): Activity? = activityRef

    /**
     * Returns false when no activity is attached. FEATURE_CAMERA_ANY also counts front and
     * external cameras.
     */
    fun isCameraSupported(): Boolean {
        val activity = activityRef ?: return false
        return activity.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ?: false
    }

    /**
     * registerForActivityResult has to be called before the activity reaches STARTED, so this
     * belongs in onCreate.
     */
    fun attach(activity: ComponentActivity) {
        activityRef = activity
        launcher = activity.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            pending?.complete(uri)
            pending = null
        }
        // The system picker lets the user choose at most 9 items. Cancelling delivers an empty
        // list.
        multiLauncher = activity.registerForActivityResult(
            ActivityResultContracts.PickMultipleVisualMedia(9)
        ) { uris ->
            multiPending?.complete(uris)
            multiPending = null
        }
        cameraLauncher = activity.registerForActivityResult(
            ActivityResultContracts.TakePicture()
        ) { ok ->
            cameraPending?.complete(ok)
            cameraPending = null
        }
        fileLauncher = activity.registerForActivityResult(
            ActivityResultContracts.GetContent()
        ) { uri ->
            filePending?.complete(uri)
            filePending = null
        }
    }

    /**
     * Cancelling makes any coroutine suspended in await throw CancellationException instead of
     * waiting forever for a callback that will not come.
     */
    fun detach() {
        pending?.cancel()
        pending = null
        multiPending?.cancel()
        multiPending = null
        cameraPending?.cancel()
        cameraPending = null
        filePending?.cancel()
        filePending = null
        launcher = null
        multiLauncher = null
        cameraLauncher = null
        fileLauncher = null
        activityRef = null
    }

    suspend fun pickImage(): Uri? {
        val launcher = launcher ?: return null
        // A second call made while the first is still open returns null right away and does not
        // replace the first caller's deferred.
        if (pending != null) return null
        val deferred = CompletableDeferred<Uri?>()
        pending = deferred
        launcher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
        )
        // Suspends until the picker result arrives. The result is null if the user backs out.
        return deferred.await()
    }

    suspend fun pickMultipleImages(): List<Uri> {
        val multiLauncher = multiLauncher ?: return emptyList()
        if (multiPending != null) return emptyList()
        val deferred = CompletableDeferred<List<Uri>>()
        multiPending = deferred
        multiLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
        )
        return deferred.await()
    }

    suspend fun pickAnyFile(): Uri? {
        val fileLauncher = fileLauncher ?: return null
        if (filePending != null) return null
        val deferred = CompletableDeferred<Uri?>()
        filePending = deferred
        fileLauncher.launch("*/*")
        return deferred.await()
    }

    suspend fun capturePhoto(): ByteArray? {
        val activity = activityRef ?: return null
        val cameraLauncher = cameraLauncher ?: return null
        if (cameraPending != null) return null

        val tempDir = File(activity.cacheDir, "camera")
        tempDir.mkdirs()
        // The millisecond timestamp gives each capture its own file name under cache/camera.
        val tempFile = File(tempDir, "photo_${System.currentTimeMillis()}.jpg")

        val uri: Uri = try {
            FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                tempFile
            )
        } catch (_: Exception) {
            // getUriForFile throws if no FileProvider is declared for this authority, or if its
            // paths do not cover the file. Both cases give null.
            return null
        }

        val deferred = CompletableDeferred<Boolean>()
        cameraPending = deferred
        cameraLauncher.launch(uri)
        // TakePicture writes the image to the URI and reports only whether it succeeded.
        val success = deferred.await()

        // 读取照片后删除临时文件
        return withContext(Dispatchers.IO) {
            try {
                // Reads the file only when the camera reported success and the file is non-empty.
                // A cancelled capture can still leave an empty file behind.
                if (success && tempFile.exists() && tempFile.length() > 0) {
                    tempFile.readBytes()
                } else {
                    null
                }
            } catch (_: Exception) {
                null
            } finally {
                // The file is deleted on every path, so cached captures do not pile up.
                runCatching { tempFile.delete() }
            }
        }
    }
}
