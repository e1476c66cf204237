package im.hermes.client

import im.hermes.client.i18n.I18n
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

// Backfill the conversation-list preview for conversations whose preview is
// empty or only a prefix: load their messages once per session, derive a
// preview from the latest message and, if anything changed, persist the list.
internal suspend fun AppState.backfillEmptyPreviewsBody(
    targets: Map<Long, String>,
    ctx: AppState.E2EEAuthContext,
) {
    var changed = false
    for ((lineageId, currentPreview) in targets) {
        // Stop the whole backfill once the auth context no longer resolves.
        if (e2eeAuthContextForLineage(ctx) == null) return
        // The mutex protects the seen-set; loadMessages runs outside it.
        val unfinishedSlot = previewBackfillMutex.withLock {
            if (previewBackfillAttempted.contains(lineageId)) {
                false
            } else {
                // Marked before loading, so a failed or empty load is not retried this session.
                previewBackfillAttempted.add(lineageId)
                true
            }
        }
        if (!unfinishedSlot) continue
        // Load failures are ignored; any messages already cached are still used.
        runCatching { loadMessages(lineageId) }
        val recentMessages = _messages.value[lineageId]
        val latest = recentMessages?.maxByOrNull { it.seq } ?: continue
        // Keep the current preview if no plausible preview can be produced.
        val newPreview = if (latest.type != "text" ||
            (latest.content.isNotBlank() && latest.content != I18n.get("e2ee.messageUnreadable"))) {
            runCatching { convPreviewFor(lineageId, latest, ctx.userId) }.getOrNull()
        } else {
            null
        }
        if (newPreview.isNullOrBlank()) continue
        val updated = authTransitionMutex.withLock {
            // The context may have changed while loading; then nothing is written.
            if (!e2eeAuthContextIsCurrent(ctx)) return@withLock false
            _conversations.update { list ->
                list.map {
                    // Rechecked under the lock, so a preview filled in meanwhile is left alone.
                    if (it.id == lineageId && (it.lastMessage.isBlank() || AppState.isPrefixOnly(it.lastMessage))) {
                        // The target's value becomes the leading part of the new preview.
                        it.copy(lastMessage = currentPreview + newPreview)
                    } else {
                        it
                    }
                }
            }
            true
        }
        if (updated) changed = true
    }
    if (!changed) return
    // Persist the backfilled previews only while the same auth context is current.
    authTransitionMutex.withLock {
        if (e2eeAuthContextIsCurrent(ctx)) {
            localStore?.saveConversations(_conversations.value, ctx.userId, ctx.authLineage)
        }
    }
}
