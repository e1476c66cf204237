/*
 * Models the three results of an OAuth sign-in: token, cancellation or error.
 */
package im.hermes.client

sealed interface OAuthOutcome {
    data class Success(val idToken: String, val fullName: String? = null) : OAuthOutcome
    data object Cancelled : OAuthOutcome
    data class Failure(val message: String) : OAuthOutcome
}
