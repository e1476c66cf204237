package im.hermes.client.call

import io.livekit.android.room.Room

/**
 * 切換本地 microphone 啟用狀態,失敗忽略。
 *
 * 注意 LiveKit Android 的 [io.livekit.android.room.participant.LocalParticipant.setMicrophoneEnabled] 接 `true/false`
 * 表「啟用」,跟「muted=true」語意相反,所以這裡要 invert。
 */
internal suspend fun Room.setMicMutedBlock(muted: Boolean) {
    // Failures are dropped without logging, so the caller's muted state may differ from the actual
    // microphone.
    runCatching {
        localParticipant.setMicrophoneEnabled(!muted)
    }
}
