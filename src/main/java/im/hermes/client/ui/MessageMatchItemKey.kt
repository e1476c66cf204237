/*
 * Index-to-key adapter for message results. The key function gets the full
 * message-and-conversation pair stored at the index.
 */
package im.hermes.client.ui

import im.hermes.client.model.Conversation
import im.hermes.client.model.SearchMessage
import kotlin.jvm.functions.Function1

class MessageMatchItemKey(
    private val key: (Any) -> Any,
    private val items: List<Pair<SearchMessage, Conversation>>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
