/*
 * Exposes the local store's cache owner id, which may be null.
 */
package im.hermes.client

import im.hermes.client.db.LocalStore

internal class LoadCachedPlaintextCacheOwner(private val store: LocalStore) {
    fun cacheOwner(): Long? = store.cacheOwnerId()
}
