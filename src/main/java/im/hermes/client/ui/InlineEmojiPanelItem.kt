/*
 * Draws one emoji cell of a lazy grid: the string at index i of items sits centered in a square,
 * rounded box, and a click runs an InlineEmojiPickAction built from onPick, that emoji, appState
 * and recent.
 */
package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.hermes.client.AppState

/** Клетка сетки эмодзи в [InlineEmojiPanel]: эмодзи из [items] по индексу, нажатие выбирает его. */
internal class InlineEmojiPanelItem(
    private val items: List<String>,
    private val onPick: (String) -> Unit,
    private val appState: AppState,
    private val recent: MutableState<List<String>>,
) {
    /**
     * Called once per grid cell with its index; i must lie within items, or the lookup throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        i: Int,
    ) {
        val s = items[i]
        Box(
            modifier =
                Modifier
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = remember(onPick, s, appState) { InlineEmojiPickAction(onPick, s, appState, recent) }),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = s, fontSize = 26.sp)
        }
    }
}
