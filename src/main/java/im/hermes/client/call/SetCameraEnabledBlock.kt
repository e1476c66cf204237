/*
 * Turns the local camera on or off, silently discarding any thrown failure.
 */
package im.hermes.client.call

import io.livekit.android.room.Room

/**
 * 切換本地 camera 啟用狀態,失敗忽略。
 */
internal suspend fun Room.setCameraEnabledBlock(enabled: Boolean) {
    runCatching {
        localParticipant.setCameraEnabled(enabled)
    }
}
