package im.hermes.client.ui

/**
 * Ordinals follow declaration order.
 */
private enum class ProfileField { DISPLAY_NAME, USERNAME, BIO }
