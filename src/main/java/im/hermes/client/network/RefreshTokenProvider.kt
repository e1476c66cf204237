package im.hermes.client.network

/** Default refresh-token provider; never supplies a token. */
internal object RefreshTokenProvider : (Any) -> Nothing? {
    /**
     * Returns null for every owner; the Nothing? return type allows no other value.
     */
    override fun invoke(owner: Any): Nothing? = null
}
