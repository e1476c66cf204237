/*
 * A callable that forwards the chosen poll options as a vote for one message, identified by
 * conversation and seq.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Message

internal class PollVoteAction(
    private val appState: AppState,
    private val convId: Long,
    private val msg: Message,
) : (List<Int>) -> Unit {
    override fun invoke(opts: List<Int>) {
        appState.votePoll(convId, msg.seq, opts)
    }
}
