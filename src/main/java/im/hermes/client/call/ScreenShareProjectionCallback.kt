/*
 * Handles the end of a screen capture projection. It clears the driver's screen-share flag and,
 * when an app context exists, stops the capture foreground service.
 */
package im.hermes.client.call

import android.media.projection.MediaProjection

import im.hermes.client.HermesApp

internal class ScreenShareProjectionCallback(
    private val driver: NeteaseAndroidDriver
) : MediaProjection.Callback() {
    // MediaProjection 停止時，更新共享狀態並停止前景服務
    override fun onStop() {
        driver._screenShareActive.value = false
        HermesApp.appContext?.let { ScreenCaptureService.stop(it) }
    }
}
