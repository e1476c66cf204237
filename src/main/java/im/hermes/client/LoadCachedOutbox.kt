/*
 * Reads the outbox messages from the given local store and returns them as loaded.
 */
package im.hermes.client

import im.hermes.client.db.LocalStore

internal suspend fun loadCachedOutbox(store: LocalStore): List<AppState.OutboxMessage> =
    store.loadOutbox()
