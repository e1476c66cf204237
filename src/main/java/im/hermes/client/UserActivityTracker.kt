package im.hermes.client

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Record of the most recent time the user interacted with the app.
 */
object UserActivityTracker {
    /**
     * Zero means no interaction has been recorded yet.
     */
    private val _lastInteractionAt = MutableStateFlow(0L)
    val lastInteractionAt: StateFlow<Long> = _lastInteractionAt

    fun recordInteraction() {
        _lastInteractionAt.value = platformCurrentTimeMillis()
    }

    /**
     * Milliseconds since the last recorded interaction. Returns Long.MAX_VALUE
     * before the first interaction is recorded.
     */
    fun millisSinceLastInteraction(): Long {
        val last = _lastInteractionAt.value
        if (last <= 0L) return Long.MAX_VALUE
        // Clamped so a clock that moved backwards reports 0. For example, last 5000 and now 4000
        // gives 0, not -1000.
        return (platformCurrentTimeMillis() - last).coerceAtLeast(0L)
    }
}
