package im.hermes.client.ui

// 内置表情网格 items 的默认回调：恒返回 null
private object InlineEmojiNoKey : (Any?) -> Any? {
    /**
     * Ignores its item and always returns null, whatever is passed.
     */
    override fun invoke(item: Any?): Any? = null
}
