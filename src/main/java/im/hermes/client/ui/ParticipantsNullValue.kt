package im.hermes.client.ui

import im.hermes.client.call.RemoteParticipantInfo

/**
 * Always returns null, whatever participant it is given.
 */
private object ParticipantsNullValue : (RemoteParticipantInfo) -> Any? {
  override fun invoke(p1: RemoteParticipantInfo): Any? = null
}
