/*
 * Adapts a per-item span function to the grid's index-based span callback, passing the scope
 * through unchanged.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// LazyGrid 单元格跨度回调：按位置取项，再交给 span 计算跨度
private class InlineEmojiSpan(
    private val span: (
        LazyGridItemSpanScope,
        Any?,
    ) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must lie within `items`; an out-of-range index throws `IndexOutOfBoundsException`.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
