/*
 * Checks and requests microphone, camera and notification permissions through one multi-permission
 * launcher registered in attach. Each request stores a CompletableDeferred in pending, launches
 * the system dialog and suspends until the launcher callback completes it with a map from
 * permission to grant. attach must run before any request, and detach cancels a waiting one so its
 * caller's await throws.
 */
package im.hermes.client

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CompletableDeferred

/**
 * 權限協調：Activity 掛載後註冊多重權限請求啟動器。
 *
 * 同一時間只允許一個權限請求進行中。
 */
object AndroidPermissionsHost {
    @Volatile
    private var activityRef: ComponentActivity? = null

    @Volatile
    private var launcher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Non-null while a dialog is open; request methods then fail their check with
     * IllegalStateException.
     */
    @Volatile
    private var pending: CompletableDeferred<Map<String, Boolean>>? = null

    fun attach(activity: ComponentActivity) {
        activityRef = activity
        // Registration has to happen before the activity is started, so attach must be called
        // early in its lifecycle.
        launcher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            pending?.complete(result)
            pending = null
        }
    }

    fun detach() {
        // Cancelling makes a suspended await throw CancellationException instead of waiting
        // forever.
        pending?.cancel()
        pending = null
        launcher = null
        activityRef = null
    }

    fun hasMic(): Boolean {
        val a = activityRef ?: return false
        return ContextCompat.checkSelfPermission(
            a,
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasCamera(): Boolean {
        val a = activityRef ?: return false
        return ContextCompat.checkSelfPermission(
            a,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
    }

    suspend fun requestNotificationPermission(): Boolean {
        // Below Android 13 notifications need no runtime permission, so this reports granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        val a = activityRef ?: return false
        val l = launcher ?: return false
        if (ContextCompat.checkSelfPermission(a, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED
        ) return true
        // Throws IllegalStateException if another request on this host is still waiting.
        check(pending == null) { "已有權限請求進行中,請稍候" }
        val d = CompletableDeferred<Map<String, Boolean>>()
        pending = d
        l.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
        // A key absent from the result map counts as denied.
        return d.await()[Manifest.permission.POST_NOTIFICATIONS] ?: false
    }

    /**
     * 單獨只要相機, 不要麥克風——這樣使用者看到的就只有相機一種對話框。
     */
    suspend fun requestCameraOnly(): Boolean {
        if (activityRef == null) return false
        // With no launcher no dialog can be shown, so the current camera grant is returned.
        val l = launcher ?: return hasCamera()
        if (hasCamera()) return true
        check(pending == null) { "已有權限請求進行中,請稍候" }
        val d = CompletableDeferred<Map<String, Boolean>>()
        pending = d
        l.launch(arrayOf(Manifest.permission.CAMERA))
        return d.await()[Manifest.permission.CAMERA] ?: false
    }

    /**
     * 一次對話：麥克風 + （needCamera 時）相機。
     * 回傳（麥克風, 相機）的授權狀態。
     */
    suspend fun requestCallPermissions(needCamera: Boolean): Pair<Boolean, Boolean> {
        // Without launcher or activity the current grants are returned unasked; both checks give
        // false when no activity is attached.
        val l = launcher ?: return hasMic() to hasCamera()
        val a = activityRef ?: return hasMic() to hasCamera()
        val toRequest = mutableListOf<String>()
        val micGranted = ContextCompat.checkSelfPermission(
            a, Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
        if (!micGranted) {
            toRequest += Manifest.permission.RECORD_AUDIO
        }
        val cameraGranted = ContextCompat.checkSelfPermission(
            a, Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
        if (needCamera && !cameraGranted) {
            toRequest += Manifest.permission.CAMERA
        }
        if (toRequest.isEmpty()) {
            return micGranted to cameraGranted
        }
        check(pending == null) { "已有權限請求進行中,請稍候" }
        val d = CompletableDeferred<Map<String, Boolean>>()
        pending = d
        l.launch(toRequest.toTypedArray())
        val result = d.await()
        // Unrequested permissions are missing from the result and keep their earlier state, e.g.
        // mic already granted and camera requested but denied gives (true, false).
        return (result[Manifest.permission.RECORD_AUDIO] ?: micGranted) to
            (result[Manifest.permission.CAMERA] ?: cameraGranted)
    }
}
