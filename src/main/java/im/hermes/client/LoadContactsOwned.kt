/*
 * Fetches contacts through the context's API using its access token, returning the Result
 * unchanged.
 */
package im.hermes.client

import im.hermes.client.model.ContactsResponse

internal class LoadContactsOwned {
    /** Contact directory refresh for [context]. */
    suspend operator fun invoke(context: AppState.E2EEAuthContext): Result<ContactsResponse> =
        context.api.getContacts(token = context.accessToken)
}
