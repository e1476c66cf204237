/*
 * Forwards each emitted call id to the state's push call-ended handler.
 */
package im.hermes.client

import kotlinx.coroutines.flow.FlowCollector

internal class CallEndedByUserCollector(private val state: AppState) : FlowCollector<Long> {
    override suspend fun emit(id: Long) {
        state.handlePushCallEnded(id)
    }
}
