/*
 * Requests the current user profile with the context's own API and access token.
 */
package im.hermes.client

import im.hermes.client.model.UserProfile

internal suspend fun fetchLoginMe(context: AppState.E2EEAuthContext): Result<UserProfile> {
    return context.api.getMe(context.accessToken)
}
