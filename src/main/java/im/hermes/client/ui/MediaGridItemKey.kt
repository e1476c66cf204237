/*
 * Turns an (index, item) key function into an index-only key lookup over media items.
 */
package im.hermes.client.ui

public class MediaGridItemKey(
  private val key: (index: Int, item: MediaViewerItem) -> Any,
  private val items: List<MediaViewerItem>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key.invoke(index, items[index])
}
