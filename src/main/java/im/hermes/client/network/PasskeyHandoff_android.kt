/*
 * Reports passkey support from a constant that is always true.
 */
package im.hermes.client.network

private val isPasskeySupported = true

fun isPasskeySupported(): Boolean = isPasskeySupported
