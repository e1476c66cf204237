// Stand-in for the audioswitch library's device types (com.twilio.audioswitch) that LiveKit's handler is given.
package com.twilio.audioswitch

sealed class AudioDevice {
    class BluetoothHeadset : AudioDevice()
    class WiredHeadset : AudioDevice()
    class Speakerphone : AudioDevice()
    class Earpiece : AudioDevice()
}
