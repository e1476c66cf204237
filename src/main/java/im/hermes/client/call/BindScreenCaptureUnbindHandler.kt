package im.hermes.client.call

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * [ScreenCaptureServiceConnection] 的 unbind callback closure（名詞）。
 * unbind service（失敗忽略）並清掉 driver 持有的 lkScreenCaptureConnection。
 * capture：scope / driver（清 lkScreenCaptureConnection）/ context（unbindService）/
 * conn（要 unbind 的 connection instance）。
 */
internal class BindScreenCaptureUnbindHandler(
    private val scope: CoroutineScope,
    private val driver: LiveKitAndroidDriver,
    private val context: Context,
    private val conn: ScreenCaptureServiceConnection,
) : (Throwable?) -> Unit {
    /**
     * The throwable argument is ignored. The connection reference is cleared even when
     * unbindService throws, for example when the connection is no longer registered.
     */
    override fun invoke(e: Throwable?) {
        // 解 service，並清掉 driver 的 connection 引用
        run { runCatching { context.unbindService(conn) }; driver.lkScreenCaptureConnection = null }
    }
}
