package im.hermes.client

import im.hermes.client.model.UserProfile

import kotlinx.coroutines.flow.FlowCollector

internal class PendingJoinTokenCollector(private val state: AppState) : FlowCollector<UserProfile?> {
    // Once a profile is available, a join token that arrived earlier is consumed.
    override suspend fun emit(profile: UserProfile?) {
        if (profile != null) {
            val pendingToken = state.pendingJoinToken
            if (pendingToken != null) {
                // The token is cleared before joining, so a later non-null profile cannot join
                // with the same token again.
                state.pendingJoinToken = null
                state.joinWithInviteToken(pendingToken)
            }
        }
    }
}
