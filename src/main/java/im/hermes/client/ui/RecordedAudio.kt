package im.hermes.client.ui

/** A completed audio recording. */
internal data class RecordedAudio(
    val bytes: ByteArray,
    val durationMs: Long,
    val mimeType: String = "audio/mp4",
    val localUrl: String = "",
)
