/*
 * Adapts an item-based content-type function to the index-based form, passing it the conversation
 * at each index.
 */
package im.hermes.client.ui

import im.hermes.client.model.Conversation
import kotlin.jvm.functions.Function1

class ConversationListItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Conversation>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
