// Stand-in for the LiveKit Android SDK (io.livekit.android): the entry point and its option types, only what the app calls.
package io.livekit.android

import android.content.Context
import io.livekit.android.audio.AudioHandler
import io.livekit.android.room.Room
import io.livekit.android.util.LoggingLevel

object LiveKit {
    var loggingLevel: LoggingLevel = LoggingLevel.OFF

    /** A room on the in-process server (see [Room]); options and overrides change nothing without media. */
    fun create(
        appContext: Context,
        options: RoomOptions = RoomOptions(),
        overrides: LiveKitOverrides = LiveKitOverrides(),
    ): Room = Room()
}

class RoomOptions(val adaptiveStream: Boolean = false, val dynacast: Boolean = false)

class LiveKitOverrides(val audioOptions: AudioOptions? = null)

class AudioOptions(val audioHandler: AudioHandler? = null)

class ConnectOptions
