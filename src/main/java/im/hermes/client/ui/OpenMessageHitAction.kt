/*
 * Opens the conversation of a local message search hit at that message's sequence number, using
 * the given name as the title.
 */
package im.hermes.client.ui

import androidx.compose.ui.focus.FocusManager
import im.hermes.client.AppState

internal class OpenMessageHitAction(
    private val focusManager: FocusManager,
    private val onOpenMessage: (convId: Long, title: String, seq: Long) -> Unit,
    private val hit: AppState.LocalMessageHit,
    private val convName: String
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        onOpenMessage(hit.convId, convName, hit.message.seq)
    }
}
