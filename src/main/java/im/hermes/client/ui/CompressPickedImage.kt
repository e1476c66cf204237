package im.hermes.client.ui

/** Compress a picked image. */
private suspend fun compressPickedImage(picked: PickedImage) =
    compressImage(picked.bytes)
