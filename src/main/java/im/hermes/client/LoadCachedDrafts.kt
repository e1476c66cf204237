/*
 * Delegates to the local store to load all cached drafts.
 */
package im.hermes.client

import im.hermes.client.db.LocalStore

suspend fun loadCachedDrafts(store: LocalStore) = store.loadAllDrafts()
