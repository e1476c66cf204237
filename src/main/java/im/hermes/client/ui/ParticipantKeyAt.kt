/*
 * Adapts a per-participant key function into an index-based lookup over a fixed participant list.
 */
package im.hermes.client.ui

import im.hermes.client.call.RemoteParticipantInfo

internal class ParticipantKeyAt(
  private val key: (RemoteParticipantInfo) -> Any,
  private val items: List<RemoteParticipantInfo>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
