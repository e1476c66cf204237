package im.hermes.client.network

import io.ktor.client.plugins.logging.Logger

/** Logs tagged so media HTTP traffic is easy to tell apart from other requests. */
class MediaKtorLogger : Logger {
    override fun log(message: String) {
        // The "[KTOR-MEDIA]" prefix keeps these lines separable from KtorLogger's "[KTOR]" output.
        println("[KTOR-MEDIA] $message")
    }
}
