package im.hermes.client.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

/**
 * Tears down anything the recording sheet left behind when it leaves composition: cancel an
 * in-flight recording, discard a recorded-but-unsent clip, and drop a cached video preview.
 */
internal class RecordingSheetDisposer(
    private val mode: RecordMode,
    private val phaseRef: State<RecordPhase>,
    private val audioRef: State<RecordedAudio?>,
    private val videoUrlRef: State<String?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Only audio mode still in RECORDING has a live capture to cancel.
        if (mode == RecordMode.AUDIO && phaseRef.value == RecordPhase.RECORDING) cancelAudioRecording()
        // State refs are read at dispose time, so cleanup sees the latest clip and URL.
        audioRef.value?.localUrl?.let { discardAudioFile(it) }
        videoUrlRef.value?.let { discardVideoPreview(it) }
    }
}
