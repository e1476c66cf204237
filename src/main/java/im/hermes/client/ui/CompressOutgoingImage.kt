package im.hermes.client.ui

import im.hermes.client.AppState

/** Compress an outgoing image. */
internal suspend fun compressOutgoingImage(only: AppState.OutgoingImage): ByteArray? =
    compressImage(only.bytes, 320, 55)
