package im.hermes.client.network

private val isPasskeySupported = true

/**
 * Always true on Android.
 */
actual fun isPasskeySupported(): Boolean = isPasskeySupported
