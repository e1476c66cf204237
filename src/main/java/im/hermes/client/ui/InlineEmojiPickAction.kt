/*
 * Handles a tap on an emoji in the inline panel.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

// InlineEmojiPanel 内选中表情符的点击回调：回调选中符 + 记最近使用
internal class InlineEmojiPickAction(
    private val onPick: (String) -> Unit,
    private val e: String,
    private val appState: AppState,
    private val recent: MutableState<List<String>>,
) : () -> Unit {
    /**
     * `onPick` runs first. The recent-emoji list is then replaced with the one `pushRecentEmoji`
     * returns, and that state write triggers recomposition.
     */
    override fun invoke() {
        onPick(e)
        recent.value = appState.pushRecentEmoji(e, recent.value)
    }
}
