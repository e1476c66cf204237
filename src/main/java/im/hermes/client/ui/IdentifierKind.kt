package im.hermes.client.ui

/**
 * Private, so it is visible only inside this file.
 */
private enum class IdentifierKind { Phone, Email }
