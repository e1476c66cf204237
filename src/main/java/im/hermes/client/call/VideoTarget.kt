package im.hermes.client.call

/** What a [VideoView] draws: the local camera, or a remote participant (null = the first with video). */
sealed class VideoTarget {
    data object Local : VideoTarget()
    data class Remote(val participantIdentity: String?) : VideoTarget()
}
