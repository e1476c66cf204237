/*
 * Adapts a per-participant content-type function into an index-based lookup over a fixed
 * participant list.
 */
package im.hermes.client.ui

import im.hermes.client.call.RemoteParticipantInfo

internal class ParticipantContentTypeAt(
  private val contentType: (RemoteParticipantInfo) -> Any?,
  private val items: List<RemoteParticipantInfo>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
