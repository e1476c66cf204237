// Host stand-in for CameraX (androidx.camera.video): the recording types the app calls.
package androidx.camera.video

import java.io.File

class Quality private constructor(internal val width: Int, internal val height: Int) {
    companion object {
        @JvmField val HD = Quality(1280, 720)
    }
}

class FallbackStrategy private constructor() {
    companion object {
        @JvmStatic fun lowerQualityOrHigherThan(quality: Quality) = FallbackStrategy()
    }
}

class QualitySelector private constructor(internal val quality: Quality) {
    companion object {
        @JvmStatic fun from(quality: Quality, fallbackStrategy: FallbackStrategy) = QualitySelector(quality)
    }
}

class FileOutputOptions private constructor(internal val file: File) {
    class Builder(private val file: File) {
        fun build() = FileOutputOptions(file)
    }
}

/** A recording in progress; [stop] ends it (once) and its file is written. */
class Recording internal constructor(private val finish: () -> Unit) {
    private var stopped = false

    fun stop() {
        if (stopped) return
        stopped = true
        finish()
    }
}

open class VideoRecordEvent internal constructor() {
    /** The recording ended; with an error its file is not usable. */
    class Finalize internal constructor(private val error: Boolean) : VideoRecordEvent() {
        fun hasError() = error
    }
}
