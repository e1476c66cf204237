/*
 * Turns an item-based key function into an index-based one by passing it the conversation at each
 * index.
 */
package im.hermes.client.ui

import im.hermes.client.model.Conversation
import kotlin.jvm.functions.Function1

class ConversationListItemKey(
    private val key: (Any) -> Any,
    private val items: List<Conversation>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
