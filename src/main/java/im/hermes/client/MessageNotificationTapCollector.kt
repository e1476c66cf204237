/*
 * Stores each id emitted by a notification tap as the pending chat navigation value.
 */
package im.hermes.client

import kotlinx.coroutines.flow.FlowCollector

internal class MessageNotificationTapCollector(private val state: AppState) : FlowCollector<Long> {
    override suspend fun emit(it: Long) {
        state._pendingChatNavigation.value = it
    }
}
