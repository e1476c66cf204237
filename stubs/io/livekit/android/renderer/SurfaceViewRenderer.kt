// Stand-in for the LiveKit Android SDK's video view (io.livekit.android.renderer): a plain SurfaceView, nothing is drawn.
package io.livekit.android.renderer

import android.content.Context
import android.view.SurfaceView

open class SurfaceViewRenderer(context: Context) : SurfaceView(context) {
    fun release() {}
}
