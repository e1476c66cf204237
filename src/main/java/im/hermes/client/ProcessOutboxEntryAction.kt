/*
 * Packs an outbox entry, its auth context and a value into a no-argument function that calls
 * processOutboxEntryLambda.
 */
package im.hermes.client

class ProcessOutboxEntryAction(
    val state: AppState,
    val context: AppState.E2EEAuthContext,
    val message: AppState.OutboxMessage,
    val value: Long,
) : () -> Any? {
    override fun invoke(): Any? {
        return AppState.processOutboxEntryLambda(state, context, message, value)
    }
}
