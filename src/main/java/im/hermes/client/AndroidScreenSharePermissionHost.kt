/*
 * Shows the system screen-capture consent screen through an activity-result launcher registered in
 * attach, and hands the returned Intent to the suspended caller through a CompletableDeferred.
 * Only one consent request may wait at a time, and detach cancels it.
 */
package im.hermes.client

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CompletableDeferred

/** Hosts the screen-capture consent dialog. */
object AndroidScreenSharePermissionHost {
    @Volatile
    private var activityRef: ComponentActivity? = null

    @Volatile
    private var launcher: ActivityResultLauncher<Intent>? = null

    @Volatile
    private var pending: CompletableDeferred<Intent?>? = null

    fun attach(activity: ComponentActivity) {
        activityRef = activity
        launcher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            val data = if (result.resultCode == android.app.Activity.RESULT_OK) result.data else null
            pending?.complete(data)
            pending = null
        }
    }

    fun detach() {
        pending?.cancel()
        pending = null
        launcher = null
        activityRef = null
    }

    /**
     * Asks the user for screen capture consent; returns the result [Intent] for
     * [MediaProjectionManager.getMediaProjection], or null if denied or unavailable.
     */
    suspend fun requestProjection(): Intent? {
        val a = activityRef ?: return null
        val l = launcher ?: return null
        // A second request while one is waiting throws IllegalStateException.
        check(pending == null) { "已有螢幕分享授權對話框進行中" }
        // A missing or unexpected system service returns null before pending is set, so no stale
        // deferred blocks later requests.
        val mgr = a.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
            ?: return null
        val d = CompletableDeferred<Intent?>()
        pending = d
        l.launch(mgr.createScreenCaptureIntent())
        return d.await()
    }
}
