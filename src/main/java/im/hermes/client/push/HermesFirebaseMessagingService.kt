/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications:
 * onMessageReceived checks the data type in a fixed order. It cancels a call notification for
 * call_cancelled and a conversation's message notification for msg_read, then tries to read an
 * incoming call and finally a new message. Call and message fields are read by alias helpers that
 * accept snake_case or camelCase keys and use 0 or an empty string when a field is missing, so a
 * positive id marks a usable payload. The show and dismiss paths fold each call or conversation id
 * into the same Int, giving one notification per call or conversation that a later push can
 * replace or cancel. onNewToken passes a refreshed token to NeteasePushConfig.
 */
package im.hermes.client.push

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import im.hermes.client.AppForegroundBridge
import im.hermes.client.MainActivity
import org.json.JSONObject
import website.sparrow.app.R

class HermesFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Branch order matters: extractCallPayload does not look at type, so a push carrying a
     * positive call id, flat or nested in JSON text, is shown as a call before the new_message
     * check runs. A push that matches nothing is only logged.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Logs only the sender, the sorted key names and whether a notification block exists,
        // never the values.
        Log.i(
            TAG,
            "FCM received from=" + message.from + " keys=" + data.keys.sorted() +
                " notification=" + (message.notification != null),
        )
        if (data["type"] == "call_cancelled") {
            // 通話取消 → 關掉對應的來電通知
            dismissIncomingCallNotification(
                firstLong(data, "call_id", "callId"),
                data["reason"],
            )
            return
        }
        if (data["type"] == "msg_read") {
            // 已讀 → 清除該會話的新訊息通知
            dismissMessageNotification(firstLong(data, "conv_id", "convId"))
            return
        }
        val call = extractCallPayload(data)
        if (call != null) {
            // 標題/內文依序取 notification 欄位、data 欄位，最後用預設文字。
            val title = firstNonBlank(
                message.notification?.title,
                data["push_title"],
                data["title"],
                "來電",
            )
            val body = firstNonBlank(
                message.notification?.body,
                data["push_content"],
                data["body"],
                "您有一通新的通話邀請",
            )
            showIncomingCallNotification(call, title, body)
            return
        }

        val msg = extractMessagePayload(data, message.notification)
        if (msg != null) {
            // While AppForegroundBridge reports the app in the foreground, no system notification
            // is posted for a new message; the push is logged and dropped.
            if (AppForegroundBridge.isForeground) {
                Log.i(TAG, "app 前景,抑制新訊息系統通知 conv=${msg.convId}")
            } else {
                showNewMessageNotification(msg)
            }
            return
        }
        Log.i(TAG, "FCM ignored: not a Hermes call or message")
    }

    override fun onNewToken(token: String) {
        Log.i(TAG, "FCM token refreshed length=${token.length}")
        // initFromManifest runs before the token goes to updateFcmToken, and only the token's
        // length reaches the log.
        NeteasePushConfig.initFromManifest(applicationContext)
        NeteasePushConfig.updateFcmToken(applicationContext, token)
    }

    /** 通話取消 → 關掉對應的來電通知。 */
    private fun dismissIncomingCallNotification(callId: Long, reason: String?) {
        // firstLong returns 0 when neither key parses, so a missing or non-numeric call id ends
        // here.
        if (callId <= 0L) {
            Log.w(TAG, "call_cancelled ignored: missing call_id")
            return
        }
        // Derived exactly as in showIncomingCallNotification and cancelled without a tag, so
        // callId 5 cancels id 420005 and never a tagged message notification with the same number.
        val notificationId = CALL_NOTIFICATION_ID_BASE + (callId % Int.MAX_VALUE).toInt()
        NotificationManagerCompat.from(this).cancel(notificationId)
        Log.i(TAG, "call_cancelled → dismissed call notification callId=$callId reason=$reason")
    }

    private fun showIncomingCallNotification(call: CallPushPayload, title: String, body: String) {
        // On Android 13 and later, posting needs the POST_NOTIFICATIONS runtime grant; without it
        // the call is dropped apart from the log, and earlier versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "Cannot post call notification: POST_NOTIFICATIONS not granted")
            return
        }

        // The channel is created before the notification is built, so the first call has a channel
        // to post to.
        ensureCallChannel()
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward to receive the call
        // extras instead of stacking a new copy.
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(EXTRA_FROM_PUSH, true)
            putExtra(EXTRA_CALL_ID, call.callId)
            putExtra(EXTRA_CONV_ID, call.convId)
            putExtra(EXTRA_CALL_TYPE, call.callType)
            putExtra(EXTRA_CALLER_ID, call.callerId)
            putExtra(EXTRA_CALLER_NAME, call.callerName)
            putExtra(EXTRA_ROOM_ID, call.roomId)
            putExtra(EXTRA_PROVIDER, call.provider)
        }
        // Folds the Long id into Int range; it serves as the content request code and as the
        // notification id offset, so callId 7 gives request code 7 and id 420007.
        val stable = (call.callId % Int.MAX_VALUE).toInt()
        val notificationId = CALL_NOTIFICATION_ID_BASE + stable
        // With FLAG_UPDATE_CURRENT, a repeat push for the same call replaces the extras of the
        // existing PendingIntent instead of keeping stale ones.
        val pendingIntent = PendingIntent.getActivity(
            this,
            stable,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // Reject carries only the call id and the notification id, while accept also carries the
        // fields needed to join the call.
        val rejectIntent = Intent(this, CallActionReceiver::class.java).apply {
            action = "website.sparrow.app.action.CALL_REJECT"
            putExtra("website.sparrow.app.extra.ACTION_CALL_ID", call.callId)
            putExtra("website.sparrow.app.extra.NOTIFICATION_ID", notificationId)
        }
        // Odd and even request codes keep the reject and accept broadcasts of different calls
        // apart: callId 7 gives 15 for reject and 16 for accept, and no other call produces either
        // code.
        val rejectPendingIntent = PendingIntent.getBroadcast(
            this,
            stable * 2 + 1,
            rejectIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val acceptIntent = Intent(this, CallActionReceiver::class.java).apply {
            action = "website.sparrow.app.action.CALL_ACCEPT"
            putExtra("website.sparrow.app.extra.ACTION_CALL_ID", call.callId)
            putExtra("website.sparrow.app.extra.NOTIFICATION_ID", notificationId)
            putExtra(EXTRA_CONV_ID, call.convId)
            putExtra(EXTRA_CALL_TYPE, call.callType)
            putExtra(EXTRA_CALLER_ID, call.callerId)
            putExtra(EXTRA_CALLER_NAME, call.callerName)
            putExtra(EXTRA_ROOM_ID, call.roomId)
            putExtra(EXTRA_PROVIDER, call.provider)
        }
        val acceptPendingIntent = PendingIntent.getBroadcast(
            this,
            stable * 2 + 2,
            acceptIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // CallStyle 來電需要一個「對方」Person；名字空就退回通知標題。
        val callerPerson = Person.Builder()
            .setName(call.callerName.ifBlank { title })
            .setImportant(true)
            .build()

        // The notification id and all request codes come from stable, so a second push for the
        // same call updates this notification in place.
        val notification = NotificationCompat.Builder(this, CALL_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_call_notification)
            .setContentTitle(title)
            .setContentText(body)
            // 接聽/拒接改走自訂廣播。
            .setStyle(
                NotificationCompat.CallStyle.forIncomingCall(
                    callerPerson,
                    rejectPendingIntent,
                    acceptPendingIntent,
                )
            )
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setOngoing(true)
            .setColor(ContextCompat.getColor(this, R.color.notification_accent))
            .setColorized(true)
            .setVibrate(longArrayOf(0L, 250L, 120L, 250L, 120L, 350L))
            // 點通知主體開啟 App。
            .setContentIntent(pendingIntent)
            // 鎖定螢幕上直接全畫面來電。
            .setFullScreenIntent(pendingIntent, true)
            .build()

        // Posted untagged, matching the cancel in dismissIncomingCallNotification.
        NotificationManagerCompat.from(this).notify(notificationId, notification)
        Log.i(TAG, "Posted Hermes call notification callId=${call.callId}")
    }

    private fun ensureCallChannel() {
        // If the system service cannot be obtained, no channel is made and the caller goes on to
        // post anyway.
        val manager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // An existing channel is left as is, so edits to the settings below reach only devices
        // that have never created this channel id; the system also keeps the user's own changes to
        // an existing channel.
        if (manager.getNotificationChannel(CALL_CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CALL_CHANNEL_ID,
            "來電",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "sparrow 通話邀請"
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            enableVibration(true)
            // Plays the system default ringtone setting, tagged with ringtone usage rather than
            // notification usage.
            setSound(
                Uri.parse("content://settings/system/ringtone"),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Returns a payload only for type new_message with a positive conversation id; title and body
     * fall back from the notification block to data fields, then to fixed text.
     */
    private fun extractMessagePayload(data: Map<String, String>, n: RemoteMessage.Notification?): MessagePushPayload? {
        if (data["type"] != "new_message") return null
        val convId = firstLong(data, "conv_id", "convId")
        if (convId <= 0L) return null
        return MessagePushPayload(
            convId = convId,
            title = firstNonBlank(n?.title, data["push_title"], data["title"], "Sparrow"),
            body = firstNonBlank(n?.body, data["push_content"], data["body"], "您收到一則新訊息"),
        )
    }

    /** 已讀 → 移除該會話已顯示的新訊息通知。 */
    private fun dismissMessageNotification(convId: Long) {
        // There is nothing to cancel when the read receipt has no usable conversation id.
        if (convId <= 0L) return
        // Must match the tag and MESSAGE_NOTIFICATION_ID_BASE + stable in showNewMessageNotification.
        // For example, conv 12 gives 430012.
        val notificationId = MESSAGE_NOTIFICATION_ID_BASE + (convId % Int.MAX_VALUE).toInt()
        NotificationManagerCompat.from(this).cancel(MESSAGE_NOTIFICATION_TAG, notificationId)
        Log.i(TAG, "msg_read → dismissed message notification conv=$convId")
    }

    private fun showNewMessageNotification(msg: MessagePushPayload) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "Cannot post message notification: POST_NOTIFICATIONS not granted")
            return
        }

        // The channel id comes from applyMessageChannel using the stored sound and vibration
        // preferences, so it is fetched again on every post.
        val channelId = ensureCurrentMessageChannel()
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(EXTRA_FROM_PUSH, true)
            // The action also keeps this PendingIntent distinct from a call's content intent with
            // the same request code, because extras are not compared when PendingIntents are
            // matched: conv 12 and call 12 both use request code 12.
            action = "website.sparrow.app.action.OPEN_CONVERSATION"
            putExtra(EXTRA_NEW_MSG_CONV_ID, msg.convId)
        }
        // One slot per conversation: a later message in conv 12 replaces the earlier notification
        // rather than adding another.
        val stable = (msg.convId % Int.MAX_VALUE).toInt()
        val pendingIntent = PendingIntent.getActivity(
            this,
            stable,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_call_notification)
            .setContentTitle(msg.title)
            .setContentText(msg.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg.body))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        NotificationManagerCompat.from(this).notify(
            MESSAGE_NOTIFICATION_TAG,
            MESSAGE_NOTIFICATION_ID_BASE + stable,
            notification,
        )
        Log.i(TAG, "Posted Hermes message notification conv=${msg.convId}")
    }

    /**
     * Reads the saved sound, sound-enabled and vibrate preferences and returns the channel id that
     * applyMessageChannel gives back for them.
     */
    private fun ensureCurrentMessageChannel(): String {
        val prefs = NotificationChannels.readPrefs(this)
        return NotificationChannels.applyMessageChannel(
            this,
            prefs.sound,
            prefs.soundEnabled,
            prefs.vibrate,
        )
    }

    /**
     * Tries the flat data keys first; only when they give no positive call id does it parse each
     * data value that looks like JSON, in the map's iteration order, and return the first call
     * found.
     */
    private fun extractCallPayload(data: Map<String, String>): CallPushPayload? {
        val parsed = CallPushPayload(
            callId = firstLong(data, "call_id", "callId"),
            convId = firstLong(data, "conv_id", "convId"),
            callType = firstLong(data, "call_type", "callType").toInt(),
            callerId = firstLong(data, "caller_id", "callerId"),
            callerName = firstNonBlank(
                data["caller_name"],
                data["callerName"],
                data["caller"],
                data["title"],
            ),
            roomId = firstNonBlank(data["room_id"], data["roomId"]),
            provider = firstNonBlank(data["provider"]),
        )
        // A positive call id is the only condition for accepting the flat parse; the other fields
        // may still be 0 or empty, and the caller name can fall back to the push title.
        if (parsed.callId > 0L) return parsed

        data.values.forEach { raw ->
            val fromJson = findCallPayloadInJson(raw)
            if (fromJson != null) return fromJson
        }
        return null
    }

    private fun findCallPayloadInJson(raw: String): CallPushPayload? {
        val trimmed = raw.trim()
        // Only text starting with a brace is parsed, and malformed JSON yields null instead of
        // throwing.
        if (!trimmed.startsWith("{")) return null
        val json = runCatching { JSONObject(trimmed) }.getOrNull() ?: return null
        return findCallPayload(json)
    }

    /**
     * Depth-first search: the object itself wins if it has a positive call id; otherwise each
     * nested object, and each string value holding further JSON text, is searched in key order,
     * and array values are skipped.
     */
    private fun findCallPayload(json: JSONObject): CallPushPayload? {
        val callId = firstLong(json, "call_id", "callId")
        if (callId > 0L) {
            return CallPushPayload(
                callId = callId,
                convId = firstLong(json, "conv_id", "convId"),
                callType = firstLong(json, "call_type", "callType").toInt(),
                callerId = firstLong(json, "caller_id", "callerId"),
                callerName = firstString(json, "caller_name", "callerName", "caller", "title"),
                roomId = firstString(json, "room_id", "roomId"),
                provider = firstString(json, "provider"),
            )
        }

        val keys = json.keys()
        while (keys.hasNext()) {
            val value = json.opt(keys.next())
            when (value) {
                is JSONObject -> findCallPayload(value)?.let { return it }
                is String -> findCallPayloadInJson(value)?.let { return it }
            }
        }
        return null
    }

    private fun firstLong(data: Map<String, String>, vararg keys: String): Long {
        for (key in keys) {
            // A value that is missing, or not a whole number after trimming (such as "12a"), moves
            // on to the next alias; 0 means none matched.
            data[key]?.trim()?.toLongOrNull()?.let { return it }
        }
        return 0L
    }

    private fun firstLong(json: JSONObject, vararg keys: String): Long {
        for (key in keys) {
            if (!json.has(key)) continue
            val value = json.opt(key)
            // Numbers are truncated by toLong, so 12.9 becomes 12; numeric strings are trimmed and
            // parsed; any other type moves on to the next key.
            when (value) {
                is Number -> return value.toLong()
                is String -> value.trim().toLongOrNull()?.let { return it }
            }
        }
        return 0L
    }

    private fun firstString(json: JSONObject, vararg keys: String): String {
        for (key in keys) {
            // optString turns a non-string value into its text, so a numeric caller_name of 5
            // yields "5"; blank results move on to the next key.
            val value = json.optString(key, "").trim()
            if (value.isNotBlank()) return value
        }
        return ""
    }

    private fun firstNonBlank(vararg values: String?): String {
        // Returns the first value that is neither null nor blank, untrimmed, or an empty string
        // when all of them are.
        return values.firstOrNull { !it.isNullOrBlank() }.orEmpty()
    }

    /**
     * Fields not found in the push hold 0 or an empty string; callId is always positive because
     * both builders require it.
     */
    private data class CallPushPayload(
        val callId: Long,
        val convId: Long,
        val callType: Int,
        val callerId: Long,
        val callerName: String,
        val roomId: String,
        val provider: String,
    )

    /**
     * convId is always positive, and title and body are never blank because each fallback chain
     * ends in fixed text.
     */
    private data class MessagePushPayload(
        val convId: Long,
        val title: String,
        val body: String,
    )

    companion object {
        /**
         * Channel id for incoming calls; once a device has it, the settings stay as first created,
         * per ensureCallChannel.
         */
        const val CALL_CHANNEL_ID = "hermes_incoming_calls"
        const val MESSAGE_CHANNEL_ID = "hermes_messages"
        /**
         * Extra keys written onto the launch and accept intents; whatever reads them must use the
         * same strings.
         */
        const val EXTRA_FROM_PUSH = "website.sparrow.app.extra.FROM_PUSH"
        const val EXTRA_CALL_ID = "website.sparrow.app.extra.CALL_ID"
        const val EXTRA_CONV_ID = "website.sparrow.app.extra.CONV_ID"
        const val EXTRA_CALL_TYPE = "website.sparrow.app.extra.CALL_TYPE"
        const val EXTRA_CALLER_ID = "website.sparrow.app.extra.CALLER_ID"
        const val EXTRA_CALLER_NAME = "website.sparrow.app.extra.CALLER_NAME"
        const val EXTRA_ROOM_ID = "website.sparrow.app.extra.ROOM_ID"
        const val EXTRA_PROVIDER = "website.sparrow.app.extra.PROVIDER"
        const val EXTRA_NEW_MSG_CONV_ID = "website.sparrow.app.extra.NEW_MSG_CONV_ID"

        /**
         * Separate bases for call and message notification ids; each id is its base plus the
         * folded call or conversation id.
         */
        const val CALL_NOTIFICATION_ID_BASE = 420000
        const val MESSAGE_NOTIFICATION_ID_BASE = 430000
        // Message notifications carry this tag, so a call whose number is the same (call 10012 and
        // conv 12 both give 430012) is neither replaced nor dismissed by them.
        const val MESSAGE_NOTIFICATION_TAG = "message"
        const val TAG = "HermesPush"
    }
}
