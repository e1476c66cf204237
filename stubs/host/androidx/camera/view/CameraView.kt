// Host stand-in for CameraX (androidx.camera.view): the camera controller over the host's lenses (host.HostCamera,
// host.HostMicrophone, host.HostVideo) and its preview view; only what the app calls.
package androidx.camera.view

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.video.AudioConfig
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import host.HostCamera
import host.HostMicrophone
import host.HostVideo
import java.util.concurrent.Executor
import kotlin.concurrent.thread

/**
 * A lens exists where the host says it has that camera (PackageManager's camera features). Photos
 * and recordings need the controller bound, with the matching use case enabled.
 */
abstract class CameraController internal constructor(private val context: Context) {
    companion object {
        const val IMAGE_CAPTURE = 1
        const val VIDEO_CAPTURE = 4
    }

    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    var imageCaptureFlashMode: Int = ImageCapture.FLASH_MODE_OFF
    var videoCaptureQualitySelector: QualitySelector = QualitySelector.from(Quality.HD, androidx.camera.video.FallbackStrategy.lowerQualityOrHigherThan(Quality.HD))
    val initializationFuture: ListenableFuture<Void?> = Futures.immediateVoidFuture()
    private var useCases = IMAGE_CAPTURE
    internal var bound = false

    fun setEnabledUseCases(useCases: Int) {
        this.useCases = useCases
    }

    fun hasCamera(cameraSelector: CameraSelector): Boolean =
        context.packageManager.hasSystemFeature(if (cameraSelector.front) PackageManager.FEATURE_CAMERA_FRONT else PackageManager.FEATURE_CAMERA)

    fun unbind() {
        bound = false
    }

    fun takePicture(outputFileOptions: ImageCapture.OutputFileOptions, executor: Executor, imageSavedCallback: ImageCapture.OnImageSavedCallback) {
        if (!bound || useCases and IMAGE_CAPTURE == 0) return executor.execute { imageSavedCallback.onError(ImageCaptureException("Not bound to a valid Camera")) }
        thread {
            outputFileOptions.file.writeBytes(HostCamera.frame(cameraSelector.front, 1600, 1200))
            executor.execute { imageSavedCallback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(outputFileOptions.file))) }
        }
    }

    fun startRecording(outputOptions: FileOutputOptions, audioConfig: AudioConfig, executor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        check(bound && useCases and VIDEO_CAPTURE != 0) { "Not bound to a valid Camera" }
        val front = cameraSelector.front
        val size = videoCaptureQualitySelector.quality
        val start = System.currentTimeMillis()
        val first = HostCamera.frame(front, size.width, size.height)
        return Recording {
            val ms = System.currentTimeMillis() - start
            thread {
                val sound = if (audioConfig.audioEnabled) HostMicrophone.record(ms) else ByteArray(0)
                HostVideo.write(outputOptions.file, listOf(first, HostCamera.frame(front, size.width, size.height)), sound, ms, size.width, size.height)
                executor.execute { listener.accept(VideoRecordEvent.Finalize(false)) }
            }
        }
    }
}

class LifecycleCameraController(context: Context) : CameraController(context) {
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        check(hasCamera(cameraSelector)) { "No camera for the selected lens" }
        bound = true
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_DESTROY) unbind() })
    }
}

/** Where the preview would show; the host's lenses give no live picture. */
class PreviewView(context: Context) : FrameLayout(context) {
    enum class ScaleType { FILL_CENTER }

    var controller: CameraController? = null
    var scaleType: ScaleType = ScaleType.FILL_CENTER
}
