/*
 * Lets a flow deliver incoming-call intents to AppState; collection is sequential, so the handler
 * receives them one by one in emission order.
 */
package im.hermes.client

import im.hermes.client.push.PlatformIncomingCallIntent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each incoming-call intent to handlePushIncomingCall.
 */
internal class IncomingCallIntentCollector(private val state: AppState) : FlowCollector<PlatformIncomingCallIntent> {
    override suspend fun emit(it: PlatformIncomingCallIntent) {
        state.handlePushIncomingCall(it)
    }
}
