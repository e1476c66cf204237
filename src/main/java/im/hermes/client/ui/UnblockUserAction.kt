package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

internal class UnblockUserAction(
    private val appState: AppState,
    private val otherUserId: Long,
    private val unblockingState: MutableState<Boolean>,
) {
    suspend fun run() {
        unblockingState.value = true
        val result = appState.api.unblockUser(otherUserId)
        // The block list reloads only on success; a failed result still clears the flag.
        if (result.isSuccess) appState.loadBlockList()
        unblockingState.value = false
    }
}
