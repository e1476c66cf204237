package im.hermes.client.network

/** Default session-revoked callback; does nothing. */
internal object SessionRevokedHandler : suspend (Any?, String, Boolean) -> Unit {
    /**
     * All three arguments are ignored, so nothing reacts unless another handler is supplied.
     */
    override suspend fun invoke(target: Any?, reason: String, flag: Boolean) {}
}
