package im.hermes.client.ui

/**
 * Returns null for every item.
 */
object BlockedUsersDefaultKey : (Any?) -> Nothing? {
    /**
     * Ignores the item; the Nothing? return type permits no value but null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
