package im.hermes.client

/** The IdP being authenticated with; [wire] is its wire value. */
enum class OAuthProvider(val wire: String) {
    /**
     * Constant names and wire values are separate, so renaming a constant leaves the wire value
     * unchanged.
     */
    Google("google"),
    Apple("apple"),
}
