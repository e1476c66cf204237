/*
 * Turns a key function of index and profile into an index-only key lookup.
 */
package im.hermes.client.ui

import im.hermes.client.model.UserProfile

private class NewConversationKey(private val key: (Int, UserProfile) -> Any, private val items: List<UserProfile>) : (Int) -> Any {
    override fun invoke(index: Int): Any
            = key(index, items[index])
}
