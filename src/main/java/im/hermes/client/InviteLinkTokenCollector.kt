/*
 * Passes each emitted invite link token to the state's invite token handler.
 */
package im.hermes.client

import kotlinx.coroutines.flow.FlowCollector

internal class InviteLinkTokenCollector(private val state: AppState) : FlowCollector<String> {
    override suspend fun emit(token: String) {
        state.handleInviteToken(token)
    }
}
