// Stand-in for the LiveKit Android SDK's audio routing handler (io.livekit.android.audio); it routes nothing, as there is no audio here.
package io.livekit.android.audio

import android.content.Context
import com.twilio.audioswitch.AudioDevice

interface AudioHandler

class AudioSwitchHandler(context: Context) : AudioHandler {
    var preferredDeviceList: List<Class<out AudioDevice>> = emptyList()
    var forceHandleAudioRouting = false
    var manageAudioFocus = true
    // Nothing is routed here, so no device is ever selected.
    val selectedAudioDevice: AudioDevice? = null
}
