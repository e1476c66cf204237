package im.hermes.client.ui

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.camera.core.CameraSelector
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.camera.view.video.AudioConfig
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import im.hermes.client.AndroidActivityHost
import im.hermes.client.AndroidPermissionsHost
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.io.readBytes
import kotlin.io.writeBytes
import kotlin.ranges.coerceAtLeast
import kotlin.text.isBlank
import kotlin.text.removePrefix
import kotlin.text.substringAfterLast
import kotlin.text.toLongOrNull

/**
 * Longest thumbnail edge in pixels; frames already this small are encoded at their own size.
 */
private const val THUMB_MAX_SIDE = 480

// 最長錄影 60 秒;最短 0.5 秒。
private const val MAX_DURATION_MS = 60_000L
const val MIN_DURATION_MS = 500L

/**
 * 整個 app 共用的唯一 [LifecycleCameraController],連同它所屬的 activity 與目前啟用的 use-case。
 * 同一個 activity 內重複取用同一顆;activity 變了才 unbind 舊的並重建。
 */
@Volatile private var sharedCameraController: LifecycleCameraController? = null
@Volatile private var sharedCameraControllerActivity: androidx.activity.ComponentActivity? = null
/**
 * Is -1 until a controller is built; after that it holds the last mask that applied successfully,
 * so a failed change keeps the old value and the next call with the same mask tries again.
 */
@Volatile private var sharedCameraUseCases: Int = -1

/**
 * Only checks that AndroidActivityHost has an activity; camera hardware is checked later, in the
 * overlay's hasCamera calls.
 */
internal fun isVideoNoteRecorderSupported(): Boolean =
    AndroidActivityHost.activityOrNull() != null

internal fun selectorFor(front: Boolean): CameraSelector =
    if (front) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA

/**
 * 取得(或建立)整個 app 共用的 [LifecycleCameraController]。
 * 第一次呼叫會建立;同一 activity 的後續呼叫直接回現成 instance。
 *
 * @param useCases 需要啟用的 use-case bitmask (例如 `IMAGE_CAPTURE or VIDEO_CAPTURE`)。
 */
internal fun obtainCameraController(
    activity: androidx.activity.ComponentActivity,
    useCases: Int = CameraController.VIDEO_CAPTURE,
): LifecycleCameraController {
    val existing = sharedCameraController
    // Reuse needs the cached controller to belong to this same activity; a recreated activity
    // fails this check and gets a new controller.
    if (existing != null && sharedCameraControllerActivity == activity) {
        // 若 use-case 需要變,setEnabledUseCases 會重新綁;成功才記下新的 use-case。
        if (sharedCameraUseCases != useCases) {
            // A failed re-bind is swallowed; the old mask stays recorded and the existing
            // controller is still returned.
            if (runCatching { existing.setEnabledUseCases(useCases) }.isSuccess) {
                sharedCameraUseCases = useCases
            }
        }
        return existing
    }
    // Activity 變了(例如 recreate)→ 舊 controller 也得 unbind,然後重建。
    runCatching { existing?.unbind() }
    val controller = LifecycleCameraController(activity).apply {
        cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
        setEnabledUseCases(useCases)
        // Asks for HD, falling back to a lower quality, or to a higher one if nothing at or below
        // HD is available.
        videoCaptureQualitySelector = QualitySelector.from(
            Quality.HD,
            FallbackStrategy.lowerQualityOrHigherThan(Quality.HD),
        )
    }
    // Stores the controller together with its activity and mask so the next call can take the
    // reuse path above.
    sharedCameraController = controller
    sharedCameraControllerActivity = activity
    sharedCameraUseCases = useCases
    return controller
}

@Composable
internal fun VideoNoteRecorderOverlay(
    active: Boolean,
    cancel: Boolean,
    onDismiss: () -> Unit,
    onRecorded: (RecordedVideo) -> Unit,
    cameraError: String?,
    autoDismissWhenInactive: Boolean,
) {
    val activity = AndroidActivityHost.activityOrNull()
    if (activity == null) {
        // With no activity the overlay closes itself once and draws nothing.
        LaunchedEffect(Unit) { onDismiss() }
        return
    }
    val scope = rememberCoroutineScope()
    val density = androidx.compose.ui.platform.LocalDensity.current

    // 麥克風 + 相機雙權限。沒拿到不渲染 PreviewView。
    var camError by remember { mutableStateOf<String?>(null) }
    var permGranted by remember { mutableStateOf<Boolean?>(null) }

    LaunchedEffect(Unit) {
        // Both camera and microphone must be granted; the recording below always enables audio.
        val (cam, mic) = AndroidPermissionsHost.requestCallPermissions(needCamera = true)
        val granted = cam && mic
        permGranted = granted
        if (!granted) {
            camError = "需要相機與麥克風權限;請到「設定 → 應用程式 → sparrow → 權限」開啟後再試。"
        }
    }
    // Permission, missing-lens and bind failures all end here, replacing the preview with the
    // error box.
    if (camError != null) {
        CameraSetupErrorBox(camError!!, onDismiss)
        return
    }
    // Only null (request still pending) reaches here in practice, because a false result is set in
    // the same step as camError.
    if (permGranted != true) {
        // 等使用者授權中的空畫面;CameraX 尚未 bind。
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
        return
    }

    // 從共用的單例取(或建立)。
    val controller = remember(activity) {
        // Keyed on activity, so a new activity obtains the shared controller again, rebuilding it
        // if needed; the default mask is VIDEO_CAPTURE only.
        obtainCameraController(activity = activity)
    }
    var cameraReady by remember { mutableStateOf(false) }
    var isRecording by remember { mutableStateOf(false) }
    var elapsedMs by remember { mutableStateOf(0L) }
    var processing by remember { mutableStateOf(false) }
    var facingFront by remember { mutableStateOf(true) }
    var hasFront by remember { mutableStateOf(false) }
    var hasBack by remember { mutableStateOf(false) }
    // Read by stopRecording and onDispose to stop the live recording; cleared when Finalize
    // arrives.
    var recordingRef by remember { mutableStateOf<Recording?>(null) }
    // 錄影結束時是否視為取消(取消則刪檔、不送出)。
    val cancelFlag = remember { mutableStateOf(false) }

    // binding
    DisposableEffect(Unit) {
        // onDispose 之後才到的初始化回呼一律忽略。
        var disposed = false
        // The listener runs on the main thread once the controller's camera provider has
        // initialized.
        val f = controller.initializationFuture
        val executor = androidx.core.content.ContextCompat.getMainExecutor(activity)
        f.addListener({
            if (disposed) return@addListener
            runCatching { hasFront = controller.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) }
                .onFailure { hasFront = false }
            runCatching { hasBack = controller.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) }
                .onFailure { hasBack = false }
            // Prefers the front lens and falls back to the back one; with neither, it sets an
            // error and skips binding.
            val frontNow = when {
                hasFront -> true
                hasBack -> false
                else -> null
            }
            if (frontNow == null) {
                camError = "找不到可用的鏡頭。"
                return@addListener
            }
            facingFront = frontNow
            try {
                controller.cameraSelector = selectorFor(frontNow)
                // cameraReady turns true only after a successful bind, which unlocks the
                // recording, selector and switch-button logic.
                controller.bindToLifecycle(activity as LifecycleOwner)
                cameraReady = true
            } catch (e: Exception) {
                camError = "相機啟動失敗:${e.message ?: "未知錯誤"}"
            }
        }, executor)
        onDispose {
            // Makes a late initialization callback a no-op after the overlay leaves composition.
            disposed = true
            // 停掉仍在進行的錄影,並 unbind 共用 controller,離開後相機不再開著。
            recordingRef?.stop()
            controller.unbind()
        }
    }
    // Re-applies the selector when the switch button flips facingFront, and once when the camera
    // becomes ready; it is skipped while recording, so the lens never changes mid-file.
    LaunchedEffect(facingFront, cameraReady) {
        if (!cameraReady || isRecording) return@LaunchedEffect
        runCatching { controller.cameraSelector = selectorFor(facingFront) }
    }

    // The stop effect is not keyed on cancel, so it reads the newest cancel value through this
    // holder at the moment active turns false.
    val cancelState = rememberUpdatedState(cancel)

    // The guards stop a second recording from starting while one is running or being processed;
    // each recording writes a timestamped file in cacheDir.
    fun startRecording() {
        if (isRecording || processing) return
        if (!cameraReady) return
        val file = File(activity.cacheDir, "videonote_${System.currentTimeMillis()}.mp4")
        // Clears any cancel left over from the previous recording.
        cancelFlag.value = false
        val outputOptions = FileOutputOptions.Builder(file).build()
        val audioConfig = AudioConfig.create(true)
        try {
            // Set before the call so the timer effect starts; the catch below resets it if
            // startRecording throws.
            isRecording = true
            recordingRef = controller.startRecording(
                outputOptions,
                audioConfig,
                androidx.core.content.ContextCompat.getMainExecutor(activity),
            ) { event ->
                if (event is VideoRecordEvent.Finalize) {
                    // Only Finalize is handled; state is reset first so the effects see the
                    // recording as over.
                    isRecording = false
                    recordingRef = null
                    val wasCancelled = cancelFlag.value
                    val hasError = event.hasError()
                    // A cancelled or failed recording is deleted and the overlay dismissed without
                    // calling onRecorded.
                    if (wasCancelled || hasError) {
                        file.delete()
                        onDismiss()
                        return@startRecording
                    }
                    // 成功錄影 → 讀檔、抽縮圖(處理中顯示 loading)。
                    processing = true
                    // processing shows the spinner and blocks new starts while the file is read
                    // and the thumbnail is built off the main thread.
                    scope.launch {
                        val recorded = withContext(Dispatchers.IO) {
                            buildRecordedVideo(file).also { runCatching { file.delete() } }
                        }
                        processing = false
                        // A null result (empty or unreadable file) dismisses instead of
                        // delivering.
                        if (recorded != null) {
                            onRecorded(recorded)
                        } else {
                            onDismiss()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            isRecording = false
            file.delete()
            onDismiss()
        }
    }


    // The flag is set before stop so the Finalize callback sees it; stop is skipped when no
    // recording is held.
    fun stopRecording(cancel: Boolean) {
        cancelFlag.value = cancel
        // finalize 事件在 callback 內收到;這裡只負責下 stop 指令。
        recordingRef?.stop()
    }

    // active 轉 true 且相機就緒 → 開始錄影。
    // active 轉 false → 正在錄就停止(依 cancel 決定是否取消);
    // 還沒開始錄且 autoDismissWhenInactive → dismiss。
    // 錄影每 50ms 更新計時,到 60 秒自動停止。
    LaunchedEffect(active, cameraReady, processing) {
        // Also keyed on processing: if active is still true when processing ends, the effect runs
        // again and starts a new recording.
        if (!active) return@LaunchedEffect
        if (!cameraReady || isRecording || processing) return@LaunchedEffect
        startRecording()
    }
    // While processing, nothing happens here; otherwise a live recording is stopped, and an idle
    // overlay dismisses only if autoDismissWhenInactive is set and the camera was ready.
    LaunchedEffect(active, cameraReady) {
        if (active) return@LaunchedEffect
        if (processing) return@LaunchedEffect
        if (isRecording) {
            stopRecording(cancel = cancelState.value)
            return@LaunchedEffect
        }
        if (autoDismissWhenInactive && cameraReady) onDismiss()
    }

    // 計時器
    LaunchedEffect(isRecording) {
        // Resets the shown time once recording ends.
        if (!isRecording) {
            elapsedMs = 0L
            return@LaunchedEffect
        }
        // elapsedRealtime is monotonic, so changes to the wall clock cannot distort the timer.
        val start = android.os.SystemClock.elapsedRealtime()
        // Polls every 50 ms, so the cap fires within about 50 ms of the limit; for example,
        // elapsedMs 60 012 stops with cancel = false, so that clip is kept and delivered.
        while (isRecording) {
            elapsedMs = android.os.SystemClock.elapsedRealtime() - start
            if (elapsedMs >= MAX_DURATION_MS) {
                stopRecording(cancel = false)
                break
            }
            delay(50)
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        // The factory runs once; the PreviewView shows the shared controller's stream, and
        // FILL_CENTER crops it to fill the box.
        AndroidView(
            factory = { ctx ->
                PreviewView(ctx).apply {
                    this.controller = controller
                    scaleType = PreviewView.ScaleType.FILL_CENTER
                }
            },
            modifier = Modifier.fillMaxSize(),
        )

        // overlay:處理中 loading / 時間 / 切換鈕
        if (processing) {
            Box(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = androidx.compose.ui.Alignment.Center,
            ) { CircularProgressIndicator(color = Color.White) }
        }

        // 錄影中的紅點與時間顯示。
        if (isRecording) {
            Row(
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 60.dp),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.error),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = elapsedMs.formatSeconds(),
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }

        // 切換前後鏡頭的浮動鈕;只在相機就緒、前後鏡頭都有且未錄影時顯示。
        if (cameraReady && hasFront && hasBack && !isRecording) {
            // Flipping facingFront triggers the selector effect above; the button is hidden while
            // recording.
            androidx.compose.material3.IconButton(
                onClick = { facingFront = !facingFront },
                modifier = Modifier
                    .align(androidx.compose.ui.Alignment.TopEnd)
                    .padding(top = 10.dp, end = 8.dp)
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.4f)),
            ) { Text("↻") }
        }
    }
}


/**
 * Truncates to whole seconds: 65 432 ms gives 65 s, shown as "1:05".
 */
private fun Long.formatSeconds(): String {
    val s = (this / 1000).toInt()
    val m = s / 60
    val r = s % 60
    return "%d:%02d".format(m, r)
}

/**
 * Reads the whole file into memory first; an empty or unreadable file gives null. A missing
 * duration becomes 0, and without a frame the video is still returned with width and height 0 and
 * an empty thumbnail. The source file is not deleted here.
 */
internal fun buildRecordedVideo(file: File): RecordedVideo? {
    val bytes = try {
        file.readBytes()
    } catch (e: Exception) {
        return null
    }
    if (bytes.isEmpty()) return null
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(file.absolutePath)
        val durationMs = retriever.extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_DURATION,
        )?.toLongOrNull() ?: 0L
        // Takes the frame at time 0 µs; its size is reported as the video's width and height.
        val frameBitmap = retriever.getFrameAtTime(0L)
        val width = frameBitmap?.width ?: 0
        val height = frameBitmap?.height ?: 0
        val thumb = frameBitmap?.let { scaledThumbnailJpeg(it) } ?: ByteArray(0)
        // The frame can be recycled here because the thumbnail is already encoded into its own
        // byte array.
        frameBitmap?.recycle()
        RecordedVideo(
            bytes = bytes,
            thumbnailBytes = thumb,
            durationMs = durationMs,
            width = width,
            height = height,
            mimeType = "video/mp4",
        )
    } catch (e: Exception) {
        null
    } finally {
        try {
            retriever.release()
        } catch (e: Exception) {
        }
    }
}

/**
 * 把 [bytes] 寫到 app cache 目錄,回傳可給 VideoPlayer 當 URI 的 `file://` 字串。
 * bytes 為空、沒有 activity 或寫檔失敗時回 null。
 */
suspend fun cacheVideoForPreview(bytes: ByteArray): String? = withContext(Dispatchers.IO) {
    // Runs on the IO dispatcher; empty bytes or no activity return null before anything is
    // written.
    if (bytes.isEmpty()) return@withContext null
    val activity = AndroidActivityHost.activityOrNull() ?: return@withContext null
    try {
        val file = File(activity.cacheDir, "videopreview_${System.currentTimeMillis()}.mp4")
        file.writeBytes(bytes)
        "file://${file.absolutePath}"
    } catch (e: Exception) {
        null
    }
}

/**
 * 把已解密的 plaintext bytes 寫成 cache 檔,回 file:// 字串。
 * 檔名的最後一段(含副檔名)會保留在 cache 檔名中;空白檔名改用 `media.bin`。
 */
suspend fun cacheBytesForPlayback(bytes: ByteArray, fileName: String): String? = withContext(Dispatchers.IO) {
    if (bytes.isEmpty()) return@withContext null
    val activity = AndroidActivityHost.activityOrNull() ?: return@withContext null
    try {
        // 防 path-traversal：只取 file name 最後一段
        val safe = fileName.substringAfterLast('/').substringAfterLast('\\').ifBlank { "media.bin" }
        val file = File(activity.cacheDir, "e2ee_${System.currentTimeMillis()}_${safe}")
        file.writeBytes(bytes)
        "file://${file.absolutePath}"
    } catch (e: Exception) {
        null
    }
}

/**
 * 刪除本機預覽檔(去掉 `file://` 前綴後當路徑)。刪檔失敗不 throw,不影響送訊流程。
 */
fun discardVideoPreview(url: String) {
    if (url.isBlank()) return
    try {
        val path = url.removePrefix("file://")
        File(path).delete()
    } catch (e: Exception) {
    }
}

/**
 * 從使用者挑出來的 MP4 bytes 取 thumbnail + 元資料。
 * 策略:把 bytes 寫到暫存檔、用 MediaMetadataRetriever 讀;結束後刪暫存檔。
 * 失敗(格式壞、retriever 抽不出 frame)回 null,由 caller fall back。
 */
suspend fun extractPickedVideoThumbnail(bytes: ByteArray, fileName: String): VideoThumbInfo? {
    // The bytes go to a temp file in the default temp directory, which the finally block always
    // tries to delete. Unlike buildRecordedVideo, a missing frame here makes the result null.
    if (bytes.isEmpty()) return null
    val tmpFile = try {
        File.createTempFile("pickedvid_", ".mp4").also { it.writeBytes(bytes) }
    } catch (e: Exception) {
        return null
    }
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(tmpFile.absolutePath)
        val durationMs = retriever.extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_DURATION,
        )?.toLongOrNull() ?: 0L
        val frame = retriever.getFrameAtTime(0L)
        val w = frame?.width ?: 0
        val h = frame?.height ?: 0
        val thumbBytes = frame?.let { scaledThumbnailJpeg(it) } ?: ByteArray(0)
        frame?.recycle()
        if (thumbBytes.isEmpty()) null else VideoThumbInfo(thumbBytes, w, h, durationMs)
    } catch (_: Exception) {
        null
    } finally {
        try {
            retriever.release()
        } catch (_: Exception) {
        }
        try {
            tmpFile.delete()
        } catch (_: Exception) {
        }
    }
}

/**
 * Scales by the longest side: 1920×1080 gives a ratio of 0.25 and becomes 480×270. coerceAtLeast
 * keeps extreme shapes valid, so 4000×5 becomes 480×1 rather than 480×0. The result is encoded at
 * JPEG quality 82, and only the scaled copy is recycled, since the caller still owns src.
 */
private fun scaledThumbnailJpeg(src: Bitmap): ByteArray {
    val w = src.width
    val h = src.height
    val scaled = if (maxOf(w, h) > THUMB_MAX_SIDE) {
        val ratio = THUMB_MAX_SIDE.toFloat() / maxOf(w, h)
        val newW = (w * ratio).toInt().coerceAtLeast(1)
        val newH = (h * ratio).toInt().coerceAtLeast(1)
        Bitmap.createScaledBitmap(src, newW, newH, true)
    } else {
        src
    }
    val out = java.io.ByteArrayOutputStream()
    scaled.compress(Bitmap.CompressFormat.JPEG, 82, out)
    if (scaled !== src) scaled.recycle()
    return out.toByteArray()
}
