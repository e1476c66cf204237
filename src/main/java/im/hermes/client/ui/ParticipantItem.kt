/*
 * Renders one participant row in a lazy list by looking up the participant at the given index and
 * passing on its name, mute flag and missing video as audio-only.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import im.hermes.client.AppState
import im.hermes.client.call.RemoteParticipantInfo

@Composable
internal fun LazyItemScope.ParticipantItem(
  items: List<RemoteParticipantInfo>,
  appState: AppState,
  index: Int,
) {
  val info = items[index]
  ParticipantRow(
    name = rememberRemoteDisplayName(appState, info.identity, info.displayName),
    isMuted = info.isMuted,
    isAudioOnly = !info.hasVideo,
  )
}
