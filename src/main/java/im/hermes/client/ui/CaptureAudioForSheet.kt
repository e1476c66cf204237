package im.hermes.client.ui

/** Records an audio clip for the recording sheet, ignoring the result. */
internal suspend fun captureAudioForSheet() {
    // The clip is dropped, and no phase or sheet state changes.
    recordAudio()
}
