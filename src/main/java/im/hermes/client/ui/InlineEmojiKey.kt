package im.hermes.client.ui

// LazyGrid key 回调：按位置取项，再交给 key 计算主键
private class InlineEmojiKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException; the key comes from the item.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
