/*
 * Adapts an item-based content-type function to index lookups. The function receives the whole
 * message-and-conversation pair at that index.
 */
package im.hermes.client.ui

import im.hermes.client.model.Conversation
import im.hermes.client.model.SearchMessage
import kotlin.jvm.functions.Function1

class MessageMatchItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Pair<SearchMessage, Conversation>>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
