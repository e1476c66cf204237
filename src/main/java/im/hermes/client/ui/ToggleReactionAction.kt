package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Toggles the user's reaction on a message.
 *
 * Local optimistic update so the chip flips instantly. Server is authoritative;
 * on API error we revert using the snapshot we toggled FROM.
 */
internal class ToggleReactionAction(
    private val scope: CoroutineScope,
    private val msg: Message,
    private val appState: AppState,
    private val convId: Long,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        scope.launch {
            // This reads the reactions on the captured msg. An emoji with no entry counts as not
            // mine, so the toggle adds it.
            val current = msg.reactions.firstOrNull { it.emoji == emoji }
            val wasMine = current?.mine == true
            // The local change is applied before the request so the chip flips without waiting for
            // the server.
            appState.applyReactionLocally(convId, msg.seq, emoji, add = !wasMine)
            val resp = if (!wasMine) appState.api.addReaction(convId, msg.seq, emoji)
                       else          appState.api.removeReaction(convId, msg.seq, emoji)
            // Reapplying with add = wasMine undoes the optimistic toggle.
            if (resp.isFailure) {
                // Roll back: snapshot reads pre-toggle state.
                appState.applyReactionLocally(convId, msg.seq, emoji, add = wasMine)
            }
        }
    }
}
