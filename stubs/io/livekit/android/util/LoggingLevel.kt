// Stand-in for the LiveKit Android SDK's log level (io.livekit.android.util).
package io.livekit.android.util

enum class LoggingLevel { DEBUG, OFF }
