/*
 * Adapts a per-item contentType function to the grid's index-based callback by looking up
 * `items[index]`.
 */
package im.hermes.client.ui

// LazyGrid contentType 回调：按位置取项，再交给 contentType 计算类型
private class InlineEmojiContentType(
    private val contentType: (
        item: Any?,
    ) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
