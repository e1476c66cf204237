/*
 * Records microphone audio on Android into an m4a file in the activity's cache directory and hands
 * the result back through a suspended call. File-level variables hold the shared state: the live
 * recorder, its output file, its start time and a deferred that the recording coroutine awaits.
 * recordAudio starts a recording and suspends until stopAndroidRecording or cancelAudioRecording
 * completes that deferred. Stopping yields the bytes, duration and path; cancelling yields null
 * and deletes the file. discardAudioFile removes a kept file by its path.
 */
package im.hermes.client.ui

import android.media.MediaRecorder
import androidx.activity.ComponentActivity
import im.hermes.client.AndroidActivityHost
import im.hermes.client.AndroidPermissionsHost
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun isAudioRecorderSupported(): Boolean = AndroidActivityHost.activityOrNull() != null

private var activeRecorder: MediaRecorder? = null
private var outputFile: File? = null
private var recordStartMs = 0L
private var recordingDeferred: CompletableDeferred<RecordedAudio?>? = null

internal suspend fun recordAudio(): RecordedAudio? {
    val activity: ComponentActivity = AndroidActivityHost.activityOrNull() ?: return null
    val recordGranted = AndroidPermissionsHost.requestCallPermissions(false).first
    // Recording goes ahead only when the first value of the permission result is true.
    if (!recordGranted) return null

    // A call made while a deferred is still pending is treated as a request to stop.
    if (recordingDeferred != null) {
        // Already recording, this call means stop
        stopAndroidRecording()
        return recordingDeferred?.await()
    }

    val cacheDir = activity.cacheDir
    // The millisecond timestamp in the name gives each recording its own file.
    val file = File(cacheDir, "voice_${System.currentTimeMillis()}.m4a")
    outputFile = file

    return withContext(Dispatchers.IO) {
        // API 31 (S) and later take a Context in the constructor; older versions use the
        // deprecated no-argument form.
        val recorder = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            MediaRecorder(activity)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setAudioSamplingRate(44100)
            recorder.setAudioEncodingBitRate(128000)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
            activeRecorder = recorder
            recordStartMs = System.currentTimeMillis()

            val deferred = CompletableDeferred<RecordedAudio?>()
            recordingDeferred = deferred
            // This suspends on the IO dispatcher until stop or cancel completes the deferred, and
            // its value becomes recordAudio's result.
            deferred.await()
        } catch (_: Exception) {
            try { recorder.release() } catch (_: Exception) {}
            file.delete()
            // Shared state is cleared only if it still belongs to this recorder, so a failure
            // cannot wipe out another session.
            if (activeRecorder === recorder) {
                activeRecorder = null
                recordingDeferred = null
            }
            if (outputFile === file) outputFile = null
            null
        }
    }
}

fun cancelAudioRecording() {
    val r = activeRecorder ?: return
    val file = outputFile
    val deferred = recordingDeferred
    // State is cleared before stop and release, so later calls find no active recording even if
    // those calls throw.
    activeRecorder = null
    recordingDeferred = null
    outputFile = null
    try { r.stop() } catch (_: Exception) {}
    try { r.release() } catch (_: Exception) {}
    file?.delete()
    deferred?.complete(null)
}

fun stopAndroidRecording() {
    val r = activeRecorder ?: return
    val file = outputFile ?: return
    val deferred = recordingDeferred
    try {
        r.stop()
        r.release()
    } catch (_: Exception) {
        try { r.release() } catch (_: Exception) {}
    }
    activeRecorder = null

    // The duration is wall-clock time from start to this stop, not the length decoded from the
    // file.
    val durationMs = System.currentTimeMillis() - recordStartMs
    val bytes = try { file.readBytes() } catch (_: Exception) { null }
    outputFile = null
    recordingDeferred = null

    // An unreadable or empty file, or a recording of 500 ms or less, is dropped; for example, 400
    // ms deletes the file and completes with null.
    if (bytes != null && bytes.isNotEmpty() && durationMs > 500) {
        deferred?.complete(
            RecordedAudio(
                bytes = bytes,
                durationMs = durationMs,
                mimeType = "audio/mp4",
                localUrl = file.absolutePath,
            ),
        )
    } else {
        file.delete()
        deferred?.complete(null)
    }
}

fun discardAudioFile(localUrl: String) {
    // Blank paths are ignored, and delete failures are swallowed.
    if (localUrl.isNotBlank()) {
        try { File(localUrl).delete() } catch (_: Exception) {}
    }
}
