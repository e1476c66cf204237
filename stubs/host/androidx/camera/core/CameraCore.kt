// Host stand-in for CameraX (androidx.camera.core), over the host's camera (host.HostCamera): only what the app calls.
package androidx.camera.core

import android.net.Uri
import java.io.File

/** Which lens to use. */
class CameraSelector private constructor(internal val front: Boolean) {
    companion object {
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(true)
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(false)
    }
}

/** Photo capture: where a photo goes and how its end is reported. */
class ImageCapture private constructor() {
    companion object {
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }

    class OutputFileOptions internal constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }
}

class ImageCaptureException(message: String) : Exception(message)
