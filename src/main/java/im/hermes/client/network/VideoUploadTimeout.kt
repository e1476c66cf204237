package im.hermes.client.network

import io.ktor.client.plugins.HttpTimeoutConfig

/** Five-minute request and socket timeouts for video uploads. */
internal object VideoUploadTimeout : (HttpTimeoutConfig) -> Unit {
    override fun invoke(timeout: HttpTimeoutConfig) {
        // 300_000 ms, five minutes, limits both the whole request and socket inactivity.
        timeout.requestTimeoutMillis = 300_000
        timeout.socketTimeoutMillis = 300_000
    }
}
