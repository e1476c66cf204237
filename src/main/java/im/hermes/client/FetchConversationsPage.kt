/*
 * Requests one conversations page of size 100 at the IntRef's offset, which is only read here.
 */
package im.hermes.client

import im.hermes.client.model.ConversationsResponse
import kotlin.jvm.internal.Ref

suspend fun AppState.E2EEAuthContext.fetchConversationsPage(offset: Ref.IntRef): Result<ConversationsResponse> =
    api.getConversations(
        100,
        offset.element,
        accessToken
    )
