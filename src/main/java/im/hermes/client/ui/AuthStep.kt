package im.hermes.client.ui

/**
 * The steps of the sign-in page (AuthScreen and its submit helpers).
 */
internal enum class AuthStep {
    IdentifierEntry,
    CodeEntry,
    TOTPEntry,
    ProfileSetup,
}
