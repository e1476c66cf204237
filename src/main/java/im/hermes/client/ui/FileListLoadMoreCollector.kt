package im.hermes.client.ui

import kotlinx.coroutines.flow.FlowCollector

// Requests the next page once the observed index comes within four items of the end.
internal class FileListLoadMoreCollector(private val pager: MediaPager) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Example: with 20 items loaded, index 16 or higher asks for more.
        if (value >= pager.items.size - 4) pager.loadMore()
    }
}
