package im.hermes.client.ui

import android.graphics.BitmapFactory
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.CameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import im.hermes.client.AndroidActivityHost
import im.hermes.client.AndroidPermissionsHost
import im.hermes.client.i18n.I18n
import java.io.File

/**
 * The viewfinder of [CameraCaptureScreen]: the shared camera controller with photo capture, a
 * photo taken (and read back from the cache folder) each time [captureCount] rises.
 */
@Composable
internal fun CameraCaptureOverlay(
    flashOn: Boolean,
    frontCamera: Boolean,
    captureCount: Int,
    onCaptureState: (ready: Boolean, lensReady: Boolean, videoReady: Boolean) -> Unit,
    onPhotoCaptured: (bytes: ByteArray, width: Int, height: Int) -> Unit,
    onCameraError: (String) -> Unit,
) {
    val activity = AndroidActivityHost.activityOrNull()
    if (activity == null) {
        LaunchedEffect(Unit) { onCameraError(I18n.get("camera.previewFailed")) }
        return
    }
    val controller = remember(activity) { obtainCameraController(activity, CameraController.IMAGE_CAPTURE) }
    var granted by remember { mutableStateOf(false) }
    var bound by remember { mutableStateOf(false) }
    var bothLenses by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (AndroidPermissionsHost.requestCameraOnly()) granted = true else onCameraError(I18n.get("camera.previewFailed"))
    }
    if (!granted) return
    DisposableEffect(Unit) {
        var disposed = false
        controller.initializationFuture.addListener({
            if (disposed) return@addListener
            val front = runCatching { controller.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) }.getOrDefault(false)
            val back = runCatching { controller.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) }.getOrDefault(false)
            if (!front && !back) return@addListener onCameraError(I18n.get("camera.previewFailed"))
            try {
                controller.cameraSelector = selectorFor(if (front && back) frontCamera else front)
                controller.bindToLifecycle(activity as LifecycleOwner)
                bothLenses = front && back
                bound = true
            } catch (e: Exception) {
                onCameraError(e.message ?: I18n.get("camera.previewFailed"))
            }
        }, ContextCompat.getMainExecutor(activity))
        onDispose {
            disposed = true
            controller.unbind()
        }
    }
    LaunchedEffect(bound, busy, bothLenses) { onCaptureState(bound && !busy, bothLenses, bound) }
    LaunchedEffect(bound, frontCamera) { if (bound && bothLenses) runCatching { controller.cameraSelector = selectorFor(frontCamera) } }
    LaunchedEffect(bound, flashOn) { controller.imageCaptureFlashMode = if (flashOn) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF }
    LaunchedEffect(captureCount) {
        if (captureCount == 0 || !bound) return@LaunchedEffect
        busy = true
        val file = File(File(activity.cacheDir, "camera").apply { mkdirs() }, "shot_${System.currentTimeMillis()}.jpg")
        controller.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(activity), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                val bytes = file.readBytes().also { file.delete() }
                val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, size)
                busy = false
                onPhotoCaptured(bytes, size.outWidth, size.outHeight)
            }

            override fun onError(exception: ImageCaptureException) {
                busy = false
                onCameraError(exception.message ?: I18n.get("camera.previewFailed"))
            }
        })
    }
    AndroidView(
        factory = { ctx -> PreviewView(ctx).apply { this.controller = controller; scaleType = PreviewView.ScaleType.FILL_CENTER } },
        modifier = Modifier.fillMaxSize(),
    )
}
