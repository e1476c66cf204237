/*
 * A no-argument callable that retries sending one outbox message, keyed by conversation and local
 * id.
 */
package im.hermes.client.ui

import im.hermes.client.AppState

private class RetryOutboxAction(
    private val appState: AppState,
    private val convId: Long,
    private val ob: AppState.OutboxMessage,
) : () -> Unit {
    override fun invoke() {
        appState.retryOutboxMessage(convId, ob.localId)
    }
}
