/*
 * Deletes one message for every participant. The server call runs in the given scope, and only a
 * successful result marks the message locally deleted as "all".
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteMessageForAllAction(
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val convId: Long,
    private val msg: Message,
) : () -> Unit {
    override fun invoke() {
        // The work is launched and not awaited, so invoke returns at once.
        scope.launch {
            val result = appState.api.deleteMessage(convId, msg.seq)
            if (result.isSuccess) {
                appState.markMessageDeletedLocally(convId, msg.seq, "all")
            }
        }
    }
}
