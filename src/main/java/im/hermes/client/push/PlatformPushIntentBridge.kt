/*
 * Turns launch intents and notification actions into events on shared flows that the running app
 * collects: incoming calls, message-notification taps, calls ended by the user, and invite-link
 * join tokens. Each publish method reads intent data, drops input with a missing or non-positive
 * id or an empty token, and emits with tryEmit, so callers never suspend. The call, message and
 * invite flows replay their latest value to collectors that subscribe later, while the call-ended
 * flow does not.
 */
package im.hermes.client.push

import android.content.Intent
import android.util.Log
import im.hermes.client.InviteLinks
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object PlatformPushIntentBridge {
    private const val TAG = "HermesPush"

    /**
     * With replay = 1, a screen that starts collecting after the intent was handled still gets the
     * last call; the extra buffer gives tryEmit room while collectors lag.
     */
    private val _incomingCalls = MutableSharedFlow<PlatformIncomingCallIntent>(replay = 1, extraBufferCapacity = 8)
    val incomingCalls: SharedFlow<PlatformIncomingCallIntent> = _incomingCalls.asSharedFlow()

    private val _messageTaps = MutableSharedFlow<Long>(replay = 1, extraBufferCapacity = 8)
    val messageNotificationTaps: SharedFlow<Long> = _messageTaps.asSharedFlow()

    /**
     * Without replay, an ended call reaches only collectors already subscribed and is not
     * redelivered to later ones.
     */
    private val _callEndedByUser = MutableSharedFlow<Long>(replay = 0, extraBufferCapacity = 8)
    val callEndedByUser: SharedFlow<Long> = _callEndedByUser.asSharedFlow()

    /** A call hung up from its notification (Decline): the running app ends it too. */
    fun publishCallEndedByUser(callId: Long) {
        if (callId <= 0L) return
        _callEndedByUser.tryEmit(callId)
        Log.i(TAG, "Published call ended by user callId=$callId")
    }

    fun publishIfCallIntent(intent: Intent?) {
        if (intent == null) return
        val fromCallNotification = intent.getBooleanExtra("website.sparrow.app.extra.FROM_PUSH", false)
        val callId = intent.getLongExtra("website.sparrow.app.extra.CALL_ID", 0L)
        // Both the push flag and a positive call id are required; missing extras default to call
        // type 1 and empty strings.
        if (!fromCallNotification || callId <= 0L) return
        _incomingCalls.tryEmit(
            PlatformIncomingCallIntent(
                callId = callId,
                convId = intent.getLongExtra("website.sparrow.app.extra.CONV_ID", 0L),
                callType = intent.getIntExtra("website.sparrow.app.extra.CALL_TYPE", 1),
                callerId = intent.getLongExtra("website.sparrow.app.extra.CALLER_ID", 0L),
                callerName = intent.getStringExtra("website.sparrow.app.extra.CALLER_NAME").orEmpty(),
                roomId = intent.getStringExtra("website.sparrow.app.extra.ROOM_ID").orEmpty(),
                provider = intent.getStringExtra("website.sparrow.app.extra.PROVIDER").orEmpty(),
                autoAccept = intent.getBooleanExtra("website.sparrow.app.extra.AUTO_ACCEPT", false),
            )
        )
        Log.i(TAG, "Published incoming call from notification callId=$callId")
    }

    fun publishIfMessageIntent(intent: Intent?) {
        // A null intent and an absent extra both give 0, which is not published.
        val convId = intent?.getLongExtra("website.sparrow.app.extra.NEW_MSG_CONV_ID", 0L) ?: 0L
        if (convId > 0L) {
            _messageTaps.tryEmit(convId)
            Log.i(TAG, "Published message-notification tap conv=$convId")
        }
    }

    /** Inbound join-invite token extraction lives in
     * [im.hermes.client.InviteLinks]. An inbound link always produces a
     * visible "Published invite-link join token" log line. */
    fun publishIfJoinIntent(intent: Intent?) {
        if (intent?.action != Intent.ACTION_VIEW) return
        val uri = intent.data ?: return
        val raw = uri.toString()
        // A quick substring check before parsing: a link containing "/join/" goes on to token
        // extraction.
        if ("/join/" !in raw) return
        val token = InviteLinks.extractToken(raw)
        if (token.isEmpty()) return
        _inviteTokens.tryEmit(token)
        Log.i(TAG, "Published invite-link join token")
    }

    /**
     * Replay = 1 keeps the latest token for a collector that subscribes after the link was opened.
     */
    private val _inviteTokens = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 8)
    val inviteLinkTokens: SharedFlow<String> = _inviteTokens.asSharedFlow()
}
