/*
 * Records audio, then moves the sheet to PREVIEW with the clip stored, or back to IDLE when
 * nothing was captured.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState

internal suspend fun recordAudioForSheet(
    recordedAudio: MutableState<RecordedAudio?>,
    phase: MutableState<RecordPhase>,
) {
    val captured = recordAudio()
    if (captured != null) {
        recordedAudio.value = captured
        phase.value = RecordPhase.PREVIEW
    } else {
        phase.value = RecordPhase.IDLE
    }
}
