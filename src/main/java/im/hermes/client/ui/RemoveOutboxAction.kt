/*
 * A no-argument callable that removes one unsent outbox message, keyed by conversation and local
 * id.
 */
package im.hermes.client.ui

import im.hermes.client.AppState

private class RemoveOutboxAction(
    private val appState: AppState,
    private val convId: Long,
    private val ob: AppState.OutboxMessage,
) : () -> Unit {
    override fun invoke() {
        appState.removeOutboxMessage(convId, ob.localId)
    }
}
