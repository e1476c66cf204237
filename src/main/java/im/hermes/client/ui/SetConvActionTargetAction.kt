/*
 * Click handler that records its conversation as the current action target in caller-owned state,
 * replacing any earlier target.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState

import im.hermes.client.model.Conversation

/** @see [ConversationsScreen] convActionTarget */
class SetConvActionTargetAction(
    private val conv: Conversation,
    private val convActionTarget: MutableState<Conversation?>,
) : () -> Unit {
    override fun invoke() {
        convActionTarget.value = conv
    }
}
