/*
 * Gives every link row a null content type.
 */
package im.hermes.client.ui

import im.hermes.client.model.Message

public class LinkListItemType(
  private val items: List<Message>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // The read still throws for an out-of-range index.
    items[index]
    return null
  }
}
