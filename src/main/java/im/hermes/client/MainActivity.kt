/*
 * Single Compose activity that attaches the platform hosts to itself for its lifetime and detaches
 * them on destroy. It forwards call, message and join intents to the push bridge, both on cold
 * start and when a new intent arrives. It also reports foreground state and user interaction.
 * Permission prompts run as a chain: POST_NOTIFICATIONS first on Android 13+, then, whatever the
 * answer, the full-screen-intent settings page on Android 14+, shown at most once.
 */
package im.hermes.client

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import im.hermes.client.push.PlatformPushIntentBridge
import im.hermes.client.ui.AndroidImagePickerHost

class MainActivity : ComponentActivity() {
    // Android 13+ 运行时通知权限请求（见 maybeAskNotifications）。
    private val askNotifLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // 无论授不授予 POST_NOTIFICATIONS，接下来都尝试拉起"全屏意图"权限引导——两者相互独立。
        maybeAskFullScreenIntent()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // 注册平台图片选择器宿主与 Activity 宿主（setContent 前完成注册）。
        AndroidImagePickerHost.attach(this)
        AndroidActivityHost.attach(this)
        // 运行时权限宿主（setContent 前 attach）。
        AndroidPermissionsHost.attach(this)
        // 屏幕共享 MediaProjection 宿主（onCreate 内、setContent 之前注册）。
        AndroidScreenSharePermissionHost.attach(this)
        // This runs before setContent. When a dialog is needed, the launcher callback continues to
        // the full-screen-intent step after the user answers.
        maybeAskNotifications()
        // 冷启动：通知点开本 Activity 时 intent 已带 extras，在此发布。
        PlatformPushIntentBridge.publishIfCallIntent(intent)
        PlatformPushIntentBridge.publishIfMessageIntent(intent)
        PlatformPushIntentBridge.publishIfJoinIntent(intent)
        // The shared App() lambda of ComposableSingletonsMainActivity.kt (one class of that name, not a generated second).
        setContent(content = MainActivityComposableSingletons.appContent)
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // 已开着的 Activity 收到新 intent 时同样发布。
        setIntent(intent)
        PlatformPushIntentBridge.publishIfCallIntent(intent)
        PlatformPushIntentBridge.publishIfMessageIntent(intent)
        PlatformPushIntentBridge.publishIfJoinIntent(intent)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        UserActivityTracker.recordInteraction()
    }

    override fun onStart() {
        super.onStart()
        // Coming back to the foreground counts as interaction, so the tracker is refreshed even
        // without a touch.
        UserActivityTracker.recordInteraction()
        AppForegroundBridge.foreground()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the foreground() call in onStart, so the bridge tracks visibility rather than
        // whether the activity exists.
        AppForegroundBridge.background()
    }

    /**
     * 请求 POST_NOTIFICATIONS，Android 13 之前无需请求。
     *
     * 之后再引导"全屏意图"权限（见 [maybeAskFullScreenIntent]），前一请求被拒不影响后一请求。
     */
    private fun maybeAskNotifications() {
        // Before Android 13 notifications need no runtime grant, so the chain skips straight to
        // the full-screen-intent step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            maybeAskFullScreenIntent()
            return
        }
        val granted = ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.POST_NOTIFICATIONS,
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        if (granted) {
            maybeAskFullScreenIntent()
            return
        }
        // Only this branch shows a dialog; its result callback resumes the chain, so both branches
        // reach maybeAskFullScreenIntent.
        askNotifLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Android 14+：若无法使用全屏意图，打开对应系统设置页。
     * SharedPreferences 里的 `asked` 标记保证只引导一次。
     */
    private fun maybeAskFullScreenIntent() {
        val sdk = Build.VERSION.SDK_INT
        if (sdk < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        val nm = getSystemService(NotificationManager::class.java) ?: return
        if (nm.canUseFullScreenIntent()) return
        val pref = getSharedPreferences("hermes_fsi_prefs", MODE_PRIVATE)
        val alreadyAsked = pref.getBoolean("asked", false)
        if (alreadyAsked) return
        // The flag is saved before the settings page is opened, so a launch that throws or is
        // dismissed still counts as asked and is never retried.
        pref.edit().putBoolean("asked", true).apply()
        try {
            startActivity(Intent(
                android.provider.Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                Uri.parse("package:$packageName"),
            ))
        } catch (_: Throwable) { /* 系统页缺失时静默忽略，已打 asked 标记即不再试 */ }
    }

    override fun onDestroy() {
        // 释放各宿主引用（与 onCreate attach 配对）。
        AndroidScreenSharePermissionHost.detach()
        AndroidPermissionsHost.detach()
        AndroidActivityHost.detach()
        AndroidImagePickerHost.detach()
        super.onDestroy()
    }
}
