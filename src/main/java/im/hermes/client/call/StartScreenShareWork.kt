/*
 * Turns on screen sharing for a LiveKit room and reports the outcome through the driver's
 * _screenShareActive and _state flows. Only the two notification checks write a Failed state;
 * later exits either return silently or only clear the active flag.
 */
package im.hermes.client.call

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import im.hermes.client.AndroidPermissionsHost
import im.hermes.client.AndroidScreenSharePermissionHost
import io.livekit.android.room.Room

// startScreenShare 的實際流程:先確認通知可用並取得通知權限,再取得 MediaProjection
// 授權,啟動並綁定擷取服務後開啟螢幕分享;開啟失敗時停止服務並解除綁定。
internal suspend fun startScreenShareWork(
    context: Context,
    driver: LiveKitAndroidDriver,
    room: Room,
) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    // A missing NotificationManager counts as enabled, so only an explicit app-level disable stops
    // here.
    val notificationsReady = notificationManager?.areNotificationsEnabled() ?: true
    if (!notificationsReady) {
        Log.w("HermesCall", "App 通知已被禁用,無法啟用螢幕分享 (FGS 需要通知 channel)")
        driver._screenShareActive.value = false
        driver._state.value = CallEngineState.Failed(
            "螢幕分享需要通知權限。請至系統設定 → App → sparrow → 通知 → 開啟"
        )
        return
    }
    if (!AndroidPermissionsHost.requestNotificationPermission()) {
        Log.w("HermesCall", "使用者拒絕通知 runtime 權限,無法啟用螢幕分享")
        driver._screenShareActive.value = false
        driver._state.value = CallEngineState.Failed(
            "螢幕分享需要通知權限。請允許 sparrow 顯示通知"
        )
        return
    }
    val intent = AndroidScreenSharePermissionHost.requestProjection()
        ?: return
    ScreenCaptureService.start(context)
    // The service is started before binding; if binding fails, it is stopped again so no capture
    // service stays running.
    if (!driver.bindLiveKitScreenCaptureService(context)) {
        Log.w("HermesCall", "LiveKit ScreenCaptureService bind 失敗,放棄分享(避免之後 SDK 用壞 notification 被殺)")
        ScreenCaptureService.stop(context)
        return
    }
    try {
        room.localParticipant.setScreenShareEnabled(true, intent)
        driver._screenShareActive.value = true
    } catch (e: Exception) {
        Log.e("HermesCall", "setScreenShareEnabled 失敗", e)
        ScreenCaptureService.stop(context)
        driver.unbindLiveKitScreenCaptureService(context)
        driver._screenShareActive.value = false
    }
}
