/*
 * Writes each Ktor log message to standard output, prefixed with "[KTOR]".
 */
package im.hermes.client.network

import io.ktor.client.plugins.logging.Logger

class KtorLogger : Logger {
    override fun log(message: String) {
        println("[KTOR] $message")
    }
}
