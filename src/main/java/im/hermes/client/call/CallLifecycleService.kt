/*
 * An Android service, started and stopped through the companion helpers, that does nothing until
 * the app's task is removed from recents, then runs HermesApp's onTaskRemoved callback and stops
 * itself.
 */
package im.hermes.client.call

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import im.hermes.client.HermesApp

/**
 * 通话生命周期服务 — 最小化实现，应用被从最近任务移除时触发回调并停止自身。
 */
class CallLifecycleService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Not sticky, so the system does not recreate the service after killing the process.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // 用户从最近任务列表划走应用：通知 HermesApp 的回调。
        try {
            HermesApp.onTaskRemoved?.invoke()
        } catch (_: Throwable) {
            // 兜底：即使回调异常也不阻止 stopSelf
        }
        stopSelf()
    }

    companion object {
        fun start(ctx: Context) {
            ctx.startService(Intent(ctx, CallLifecycleService::class.java))
        }

        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, CallLifecycleService::class.java))
        }
    }
}
