package im.hermes.client.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import im.hermes.client.i18n.I18n

/**
 * Long press → toggle video/audio mode (when video is supported) and show a toast.
 * Tap → open the record sheet in the current mode.
 */

internal class RecordTapHandler(
    private val videoSupported: Boolean,
    private val videoMode: MutableState<Boolean>,
    private val modeToast: MutableState<String?>,
    private val recordSheet: MutableState<RecordMode?>,
) : PointerInputEventHandler {
    /**
     * Without video support, long press does nothing and tap always opens the audio sheet, even if
     * videoMode is already true.
     */
    override suspend fun PointerInputScope.invoke() = detectTapGestures(
        onLongPress = {
            if (videoSupported) {
                videoMode.value = !videoMode.value
                // Reads videoMode after the flip, so the toast names the newly selected mode.
                modeToast.value = if (videoMode.value) I18n.get("chat.switchedToVideo") else I18n.get("chat.switchedToAudio")
            }
        },
        onTap = {
            recordSheet.value = if (videoMode.value && videoSupported) RecordMode.VIDEO else RecordMode.AUDIO
        },
    )
}
