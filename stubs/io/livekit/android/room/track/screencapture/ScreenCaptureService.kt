// Stand-in for the LiveKit Android SDK's screen-capture service (io.livekit.android.room.track.screencapture): a bindable service that only goes foreground.
package io.livekit.android.room.track.screencapture

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

open class ScreenCaptureService : Service() {
    private val binder = ScreenCaptureBinder()

    override fun onBind(intent: Intent?): IBinder = binder

    fun start(notificationId: Int, notification: Notification) {
        startForeground(notificationId, notification)
    }

    inner class ScreenCaptureBinder : Binder() {
        val service: ScreenCaptureService get() = this@ScreenCaptureService
    }
}
