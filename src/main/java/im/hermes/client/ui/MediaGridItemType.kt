/*
 * Gives every media cell a null content type, after reading items[index].
 */
package im.hermes.client.ui

public class MediaGridItemType(
  private val items: List<MediaViewerItem>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
