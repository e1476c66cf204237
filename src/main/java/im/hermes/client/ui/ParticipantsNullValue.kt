/*
 * A content-type function that returns null for every participant.
 */
package im.hermes.client.ui

import im.hermes.client.call.RemoteParticipantInfo

internal object ParticipantsNullValue : (RemoteParticipantInfo) -> Any? {
  override fun invoke(p1: RemoteParticipantInfo): Any? = null
}
