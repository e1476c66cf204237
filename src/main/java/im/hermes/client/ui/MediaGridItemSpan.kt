/*
 * Adapts a span function that receives the grid span scope, an index and a media item into the
 * two-argument (scope, index) form, looking the item up in items by index.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

public class MediaGridItemSpan(
  private val span: LazyGridItemSpanScope.(index: Int, item: MediaViewerItem) -> GridItemSpan,
  private val items: List<MediaViewerItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
    span.invoke(scope, index, items[index])
}
