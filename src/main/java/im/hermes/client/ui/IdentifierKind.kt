package im.hermes.client.ui

/**
 * What the sign-in page sends the code to.
 */
internal enum class IdentifierKind { Phone, Email }
