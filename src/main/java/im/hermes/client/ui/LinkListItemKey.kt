/*
 * Turns an (index, message) key function into an index-only key lookup over items.
 */
package im.hermes.client.ui

import im.hermes.client.model.Message

public class LinkListItemKey(
  private val key: (index: Int, item: Message) -> Any,
  private val items: List<Message>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key.invoke(index, items[index])
}
