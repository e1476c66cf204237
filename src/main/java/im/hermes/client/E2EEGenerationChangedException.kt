/*
 * Thrown in AppState when the login an encryption step ran under has ended.
 */
package im.hermes.client

internal class E2EEGenerationChangedException : IllegalStateException("登入裝置已變更,請重試發送")
