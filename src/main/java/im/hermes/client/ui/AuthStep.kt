package im.hermes.client.ui

/**
 * Private, so only code in this file can refer to these steps.
 */
private enum class AuthStep {
    IdentifierEntry,
    CodeEntry,
    TOTPEntry,
    ProfileSetup,
}
