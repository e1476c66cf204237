/*
 * Disables screen sharing on the room and swallows any thrown failure.
 */
package im.hermes.client.call

import io.livekit.android.room.Room

// stopScreenShare 的實際流程:關閉螢幕分享,失敗時忽略。
internal suspend fun stopScreenShareWork(room: Room) {
    runCatching { room.localParticipant.setScreenShareEnabled(false, null) }
}
