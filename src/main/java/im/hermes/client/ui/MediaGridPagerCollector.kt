package im.hermes.client.ui

import kotlinx.coroutines.flow.FlowCollector

internal class MediaGridPagerCollector(
  private val items: List<MediaViewerItem>,
  private val pager: MediaPager,
) : FlowCollector<Int> {
  // Requests the next page once the observed index comes within four items of the end.
  override suspend fun emit(value: Int) {
    // With 20 items, index 16 or higher triggers a load. With fewer than four items, every
    // emission does.
    if (value >= items.size - 4) pager.loadMore()
  }
}
