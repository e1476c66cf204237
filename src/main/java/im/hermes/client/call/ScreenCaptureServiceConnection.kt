package im.hermes.client.call

import android.app.Notification
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import io.livekit.android.room.track.screencapture.ScreenCaptureService
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * LiveKit ScreenCaptureService 用的 ServiceConnection 子類別。
 *   - onServiceConnected：經 binder 的 getService() 取得 ScreenCaptureService，
 *     再 service.start(id, notification)。
 *   - onServiceDisconnected：不做事。
 * [cont] 由 caller 給（cancellable continuation），onServiceConnected 成功後 resume true、failure resume false。
 */
class ScreenCaptureServiceConnection(
    private val notificationId: Int,
    private val notification: Notification,
    private val cont: CancellableContinuation<Boolean>,
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        runCatching {
            // 用 reflection 取 binder 的 getService()。
            val binderObj1 = binder
            val binderCls = binderObj1?.javaClass
            val getService = run {
                if (binderObj1 != null && binderCls != null) binderCls.getMethod("getService") else null
            }
            // A null binder, or a result that is not a ScreenCaptureService, skips start but still
            // resumes true. A binder without getService throws and resumes false.
            val service = getService?.invoke(binderObj1) as? ScreenCaptureService
            service?.start(notificationId, notification)
            // isActive prevents resuming a continuation that was already resumed or cancelled,
            // because a second resume throws.
            if (cont.isActive) cont.resume(true)
        }.onFailure {
            Log.e("HermesCall", "LiveKit ScreenCaptureService.start 失敗", it)
            if (cont.isActive) cont.resume(false)
        }
    }
    override fun onServiceDisconnected(name: ComponentName?) { }
}
