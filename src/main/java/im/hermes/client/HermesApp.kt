/*
 * Application subclass that runs once per process start: it caches the application Context in a
 * volatile companion field for helpers without their own Context, then loads push configuration
 * from the manifest. It also holds a volatile callback slot for task removal.
 */
package im.hermes.client

import android.app.Application
import android.content.Context
import im.hermes.client.push.NeteasePushConfig

/**
 * Hermes Application.
 */
class HermesApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Make a process-wide Context available to platform-specific helpers
        // that need a Context.
        appContext = applicationContext
        // 从 Manifest 读取并初始化网易推送配置。
        NeteasePushConfig.initFromManifest(applicationContext)
    }

    companion object {
        /** Cached app-level Context, written in Application.onCreate. */
        @Volatile var appContext: android.content.Context? = null
            /**
             * Only this class can write the field, and it stays null until onCreate runs, so
             * readers must handle null.
             */
            private set

        /** 任务被从最近任务列表移除时的回调。 */
        @Volatile var onTaskRemoved: (() -> Unit)? = null
    }
}
