package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Deletes a message for this user.
 */
internal class DeleteForMeAction(
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val convId: Long,
    private val msg: Message,
) : () -> Unit {
    override fun invoke() {
        // The row is marked deleted locally only once the server has accepted it.
        scope.launch {
            val resp = appState.api.deleteMessageForMe(convId, msg.seq)
            // On failure local state is left untouched, so the message stays visible and nothing
            // retries.
            if (resp.isSuccess) {
                appState.markMessageDeletedLocally(convId, msg.seq, "me")
            }
        }
    }
}
