/*
 * Handles the accept and reject buttons of an incoming-call notification. onReceive reads the call
 * and notification ids, drops requests without a positive call id, and routes by action. Reject
 * posts to the server's reject endpoint on a background coroutine while goAsync holds the
 * broadcast open. Then, whatever the outcome, it clears the notification, reports the call ended
 * and finishes. Accept clears the notification, marks the call as accepting and starts the main
 * activity with the call extras plus an auto-accept flag.
 */
package im.hermes.client.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import im.hermes.client.SessionStore
import im.hermes.client.call.CallAcceptGuard
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class CallActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val callId = intent.getLongExtra(EXTRA_CALL_ID, 0L)
        val notifId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)

        // A missing call id reads as 0, so absent and non-positive ids both end here, but the
        // notification is still cleared.
        if (callId <= 0L) {
            Log.w(TAG, "CallActionReceiver: missing call_id, action=$action")
            cancelNotification(context, notifId)
            return
        }

        when (action) {
            ACTION_REJECT -> handleReject(context, callId, notifId)
            ACTION_ACCEPT -> handleAccept(context, callId, notifId, intent)
            else -> Log.w(TAG, "CallActionReceiver: unknown action=$action")
        }
    }

    private fun handleReject(context: Context, callId: Long, notifId: Int) {
        // goAsync keeps the broadcast alive past onReceive, and pending.finish in the finally
        // block releases it on every path.
        val pending = goAsync()
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val session = SessionStore().load()
                if (session != null && session.accessToken.isNotBlank() && session.baseUrl.isNotBlank()) {
                    // Trailing slashes are trimmed, so a base of "host//" gives
                    // "host/api/v1/calls/..." with a single slash.
                    val base = session.baseUrl.trimEnd('/')
                    // After 8 seconds the request is cancelled and yields null without throwing,
                    // and the inner finally still closes the client.
                    withTimeoutOrNull(8_000) {
                        val client = HttpClient(Android)
                        try {
                            client.post("$base/api/v1/calls/$callId/reject") {
                                header(HttpHeaders.Authorization, "Bearer ${session.accessToken}")
                            }
                            Log.i(TAG, "Reject from notification sent callId=$callId")
                        } finally {
                            client.close()
                        }
                    }
                } else {
                    Log.w(TAG, "Reject from notification skipped: no saved session")
                }
            } catch (t: Throwable) {
                Log.w(TAG, "Reject from notification failed: ${t.message}")
            } finally {
                cancelNotification(appContext, notifId)
                PlatformPushIntentBridge.publishCallEndedByUser(callId)
                pending.finish()
            }
        }
    }

    private fun handleAccept(context: Context, callId: Long, notifId: Int, src: Intent) {
        val appContext = context.applicationContext
        cancelNotification(appContext, notifId)
        // The call is marked before the activity is started, so the mark is already set when the
        // activity opens.
        CallAcceptGuard.markAccepting(callId)

        val launch = Intent().apply {
            setClassName(context.packageName, "im.hermes.client.MainActivity")
            // NEW_TASK is required to start an activity from a receiver's context, and SINGLE_TOP
            // reuses an instance already on top.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("website.sparrow.app.extra.FROM_PUSH", true)
            putExtra("website.sparrow.app.extra.CALL_ID", callId)
            putExtra("website.sparrow.app.extra.CONV_ID", src.getLongExtra("website.sparrow.app.extra.CONV_ID", 0L))
            // Missing source extras fall back to defaults: 0 for ids, 1 for call type and empty
            // strings for text.
            putExtra("website.sparrow.app.extra.CALL_TYPE", src.getIntExtra("website.sparrow.app.extra.CALL_TYPE", 1))
            putExtra("website.sparrow.app.extra.CALLER_ID", src.getLongExtra("website.sparrow.app.extra.CALLER_ID", 0L))
            putExtra("website.sparrow.app.extra.CALLER_NAME", src.getStringExtra("website.sparrow.app.extra.CALLER_NAME").orEmpty())
            putExtra("website.sparrow.app.extra.ROOM_ID", src.getStringExtra("website.sparrow.app.extra.ROOM_ID").orEmpty())
            putExtra("website.sparrow.app.extra.PROVIDER", src.getStringExtra("website.sparrow.app.extra.PROVIDER").orEmpty())
            putExtra(EXTRA_AUTO_ACCEPT, true)
        }

        // A failed launch is only logged, and the notification stays cancelled.
        runCatching { context.startActivity(launch) }
            .onFailure { Log.w(TAG, "Failed to start MainActivity for accept: ${it.message}") }
    }

    private fun cancelNotification(ctx: Context, notifId: Int) {
        // Id 0, the default when the extra is absent, means there is no notification to cancel.
        if (notifId > 0) {
            runCatching { NotificationManagerCompat.from(ctx).cancel(notifId) }
        }
    }

    companion object {
        private const val TAG = "HermesCallAction"
        const val ACTION_ACCEPT = "website.sparrow.app.action.CALL_ACCEPT"
        const val ACTION_REJECT = "website.sparrow.app.action.CALL_REJECT"
        const val EXTRA_CALL_ID = "website.sparrow.app.extra.ACTION_CALL_ID"
        const val EXTRA_NOTIFICATION_ID = "website.sparrow.app.extra.NOTIFICATION_ID"
        const val EXTRA_AUTO_ACCEPT = "website.sparrow.app.extra.AUTO_ACCEPT"
    }
}
