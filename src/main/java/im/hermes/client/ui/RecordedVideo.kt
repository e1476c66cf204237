package im.hermes.client.ui

/** A completed video recording. */
internal data class RecordedVideo(
    val bytes: ByteArray,
    val thumbnailBytes: ByteArray,
    val durationMs: Long,
    val width: Int,
    val height: Int,
    val mimeType: String = "video/mp4",
)
