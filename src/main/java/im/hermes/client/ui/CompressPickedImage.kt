package im.hermes.client.ui

/** Compress a picked image. */
internal suspend fun compressPickedImage(picked: PickedImage) =
    compressImage(picked.bytes)
