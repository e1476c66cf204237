package im.hermes.client.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import im.hermes.client.AppState
import im.hermes.client.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads conversation media history one page at a time, newest first.
 *
 * Pagination follows message seq: each request asks for messages before
 * the lowest seq loaded so far, and already seen seqs are skipped.
 */
class MediaPager(
    private val appState: AppState,
    private val convId: Long,
    private val type: String,
    private val scope: CoroutineScope,
) {
    val items: SnapshotStateList<Message> = mutableStateListOf()
    var hasMore by mutableStateOf(true)
        private set
    var loading by mutableStateOf(false)
        private set

    private var inFlight = false
    private val seen = mutableSetOf<Long>()

    /** Fetch the first (latest) page if nothing is loaded yet. */
    fun loadFirstPage() {
        if (items.isEmpty()) loadMore()
    }

    /** Load the next older page; no-op while in flight or exhausted. */
    fun loadMore() {
        if (inFlight || !hasMore) return
        // Set before launching, so repeat calls return early.
        inFlight = true
        loading = true
        scope.launch {
            // Cursor is the lowest loaded seq; an empty list sends 0.
            val before = items.minOfOrNull { it.seq } ?: 0L
            val result = appState.api.getConversationMedia(
                convId, type, before, 30
            )
            // On failure nothing is added and hasMore is unchanged, so the next call retries the
            // same cursor.
            result.onSuccess { page ->
                items.addAll(page.messages.filter { it.seq > 0 && seen.add(it.seq) })
                if (items.size > 1) items.sortByDescending { it.seq }
                hasMore = page.hasMore
            }
            loading = false
            inFlight = false
        }
    }
}
