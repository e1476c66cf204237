package im.hermes.client.ui

import androidx.compose.ui.graphics.ImageBitmap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Bounded LRU cache of decoded remote images, keyed by URL, with in-flight coalescing:
 * concurrent requests for the same URL share one load. Bitmaps are evicted by LRU once
 * `MAX_ENTRIES` is exceeded.
 *
 * All LRU/in-flight state is guarded by [lock].
 */
internal object RemoteImageCache {
    private const val MAX_ENTRIES = 128

    private val store = LinkedHashMap<String, ImageBitmap>()

    // Least recently used key first.
    private val accessOrder = LinkedHashSet<String>()
    private val inFlight = LinkedHashMap<String, CompletableDeferred<ImageBitmap?>>()
    private val lock = Mutex()

    private fun touch(key: String) {
        // Re-adding an existing element does not move it in a LinkedHashSet, so remove first to
        // make key the most recent.
        accessOrder.remove(key)
        accessOrder.add(key)
    }

    private fun cachedGet(key: String): ImageBitmap? {
        val bitmap = store[key] ?: return null
        touch(key)
        return bitmap
    }

    private fun cachedPut(key: String, bitmap: ImageBitmap) {
        // Removed before add so an overwrite moves the key to the most-recent end.
        if (store.containsKey(key)) accessOrder.remove(key)
        store[key] = bitmap
        accessOrder.add(key)
        while (store.size > MAX_ENTRIES) {
            // The first element is least recently used; putting a 129th key evicts one.
            val eldest = accessOrder.iterator().next()
            accessOrder.remove(eldest)
            store.remove(eldest)
        }
    }

    /**
     * Returns a cached bitmap for [url], or loads it via [loader] exactly once across all callers
     * (concurrent requests for the same [url] share one load). When the load fails, the leader and
     * all concurrent joiners receive null; they do not reload — a later attempt will.
     * Cancellation of the leader is rethrown, while its joiners still wake with null.
     */
    suspend fun loadOrJoin(
        url: String,
        loader: suspend () -> ImageBitmap?,
    ): ImageBitmap? {
        // 1. Decide hit / join / lead atomically under the lock.
        val deferred =
            lock.withLock {
                cachedGet(url)?.let { return@withLock Outcome.Hit(it) }
                inFlight[url]?.let { return@withLock Outcome.Join(it) }
                val created = CompletableDeferred<ImageBitmap?>()
                // Registered under the same lock as the cache check, so each URL has one leader at
                // a time.
                inFlight[url] = created
                Outcome.Lead(created)
            }
        // 2. Resolve.
        return when (deferred) {
            is Outcome.Hit -> deferred.bitmap
            is Outcome.Join -> deferred.deferred.await()
            is Outcome.Lead -> {
                var result: ImageBitmap? = null
                try {
                    result = loader()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // A failed load leaves the result null.
                } finally {
                    // Store + complete even when cancelled, so joiners wake instead of hanging.
                    withContext(NonCancellable) {
                        // NonCancellable keeps a cancelled leader able to take the lock, so the
                        // URL is always removed from inFlight and joiners are always completed.
                        lock.withLock {
                            result?.let { cachedPut(url, it) }
                            inFlight.remove(url)
                        }
                        // Completed after inFlight removal, so later callers see the cached bitmap
                        // or lead a fresh load rather than joining a finished one; joiners get
                        // null on failure or cancellation.
                        deferred.deferred.complete(result)
                    }
                }
                result
            }
        }
    }

    private sealed interface Outcome {
        data class Hit(val bitmap: ImageBitmap) : Outcome

        data class Join(val deferred: CompletableDeferred<ImageBitmap?>) : Outcome

        data class Lead(val deferred: CompletableDeferred<ImageBitmap?>) : Outcome
    }
}
