package im.hermes.client.network

import io.ktor.client.plugins.HttpTimeoutConfig

/** Five-minute request and socket timeouts for file uploads. */
internal object FileUploadTimeout : (HttpTimeoutConfig) -> Unit {
    override fun invoke(timeout: HttpTimeoutConfig) {
        // 300_000 ms is five minutes; request covers the whole call, socket covers idle gaps.
        timeout.requestTimeoutMillis = 300_000
        timeout.socketTimeoutMillis = 300_000
    }
}
