/*
 * A stateless singleton usable wherever a suspend four-argument callback is expected, ignoring all
 * arguments.
 */
package im.hermes.client.network

/** Default tokens-refreshed callback; does nothing. */
internal object TokensRefreshedHandler : suspend (Any?, String, String, String) -> Unit {
    override suspend fun invoke(target: Any?, accessToken: String, refreshToken: String, ownerUserId: String) {}
}
