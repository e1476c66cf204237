package im.hermes.client.ui

/** A picked video's first frame (JPEG) with its size and length. */
data class VideoThumbInfo(
    val thumbnailBytes: ByteArray,
    val width: Int,
    val height: Int,
    val durationMs: Long,
)
