package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts a call in the conversation, of the same type as the call message [msg].
 */
internal class StartCallAction(
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val convId: Long,
    private val msg: Message,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Only callType 2 carries over. Every other value starts a type 1 call.
            val type = if (msg.callType == 2) 2 else 1
            appState.startConversationCall(convId, type)
        }
    }
}
