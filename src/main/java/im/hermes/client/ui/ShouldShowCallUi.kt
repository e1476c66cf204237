package im.hermes.client.ui

import im.hermes.client.call.CallSession

// A true result makes the chat stop any audio that is playing.
internal fun shouldShowCallUi(isVoice: Boolean, callSession: CallSession): Boolean =
    !isVoice || callSession != CallSession.Idle
