/*
 * Feeds data-only RemoteMessages straight to the Firebase messaging service under Robolectric and
 * inspects the shadow NotificationManager. Message pushes post tagged notifications on a channel
 * named after the sound settings. Call pushes ring on the call channel with answer and decline
 * actions, and read receipts remove message notifications. Push tokens reach the server for each
 * signed-in account, and the push config is read from manifest meta-data. Much of this work
 * finishes asynchronously, so until() polls while idling the main looper, and the TestUsers rule
 * waits through it too.
 */
package im.hermes.client.push

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import im.hermes.client.AppForegroundBridge
import im.hermes.client.MainActivity
import im.hermes.client.SavedSession
import im.hermes.client.SessionStore
import im.hermes.client.TestUsers
import im.hermes.client.applyNotificationSoundSettings
import im.hermes.client.network.HermesApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import website.sparrow.app.R

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!
    /**
     * A getter, so the shadow is resolved from the current manager each time it is read.
     */
    private val nm get() = shadowOf(manager)
    @get:Rule val users = TestUsers { until(it) }

    @Before fun setUp() {
        // Posting notifications needs this runtime permission from Android 13 on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppForegroundBridge.background() // an activity another test opened leaves it foreground
        // The library provider that hands compose resources the context (its manifest is not merged).
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<android.content.ContentProvider>, "website.sparrow.app.resources.AndroidContextProvider")
    }

    /**
     * Each push builds and creates a fresh service instance and delivers the pairs as the
     * message's data map.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(HermesFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("hermes").setData(mapOf(*data)).build())

    private fun channel(id: String): NotificationChannel? = manager.getNotificationChannel(id)

    /**
     * A message notification uses its tag and the id 430000 + conv. Call 10012 gets 420000 + 10012
     * = 430012, which is also chat 12's id, so only the tag keeps the two apart.
     */
    private fun messageNotification(conv: Int) = nm.getNotification(HermesFirebaseMessagingService.MESSAGE_NOTIFICATION_TAG, 430000 + conv)

    @Test fun messagePushUsesTheChosenSoundAndItsTapOpensTheChat() {
        push("call_id" to "10012", "conv_id" to "3", "caller_name" to "Ann") // its number is chat 12's too
        push("type" to "new_message", "conv_id" to "12", "push_title" to "Ann", "push_content" to "hi")
        // The channel id carries the chosen sound and whether it vibrates.
        assertEquals("hermes_msg_v2_sparrow_chirp_vib", messageNotification(12).channelId)
        val chirp = channel("hermes_msg_v2_sparrow_chirp_vib")!!
        assertEquals(Uri.parse("android.resource://website.sparrow.app/${R.raw.sparrow_chirp}"), chirp.sound)
        assertTrue(chirp.shouldVibrate())

        // Settings: cuckoo without vibration replaces the old channel; the next push rings on the new one.
        applyNotificationSoundSettings("cuckoo_call", true, false)
        // Changing the settings deletes the old channel instead of editing it.
        assertNull(channel("hermes_msg_v2_sparrow_chirp_vib"))
        push("type" to "new_message", "conv_id" to "12", "push_content" to "again")
        val n = messageNotification(12)
        // The new channel's id is read from the posted notification rather than predicted.
        val cuckoo = channel(n.channelId)!!
        assertEquals(Uri.parse("android.resource://website.sparrow.app/${R.raw.cuckoo_call}"), cuckoo.sound)
        assertFalse(cuckoo.shouldVibrate())

        // The tap opens MainActivity, which hands the conversation to the app.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup()
        // The tap is recorded in the bridge's replay cache, where the app picks up the
        // conversation.
        assertEquals(listOf(12L), PlatformPushIntentBridge.messageNotificationTaps.replayCache)
        // Read elsewhere: the notification goes; in the foreground a new message posts none.
        push("type" to "msg_read", "conv_id" to "12")
        push("type" to "new_message", "conv_id" to "13")
        // The read receipt removed chat 12's notification, and chat 13 posted nothing because
        // MainActivity is now in the foreground.
        assertEquals(listOf(HermesFirebaseMessagingService.CALL_CHANNEL_ID), nm.allNotifications.map { it.channelId }) // the call rings on
    }

    private inline fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Each round idles the main looper so work posted there runs; check throws "timed out"
        // after 10 seconds.
        while (!what()) { check(System.currentTimeMillis() < end) { "timed out" }; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    @Test fun callPushRingsAndItsActionsAnswerOrDecline() = runBlocking {
        val server = StubServer()
        val base = "http://127.0.0.1:${server.start()}"
        val api = HermesApi(base)
        val ann = api.testLogin("ann@example.com").getOrThrow()
        val bob = api.testLogin("bob@example.com").getOrThrow()
        val conv = api.createDirect(bob.userId, ann.accessToken).getOrThrow()
        val callId = api.initiateConversationCall(conv.id, 1, ann.accessToken).getOrThrow().callId
        stubkeystore.AndroidKeyStoreProvider.install()
        // A session saved for the callee lets the notification's decline action call the server as
        // the callee.
        SessionStore().save(SavedSession(base, bob.accessToken, bob.refreshToken))

        // A call id nested in a JSON value is enough to ring.
        push("type" to "call_invite", "payload" to """{"call":{"call_id":$callId,"conv_id":${conv.id},"caller_name":"Ann"}}""")
        // The call notification has no tag and the id 420000 + callId.
        val n = nm.getNotification(420000 + callId.toInt())
        assertEquals(HermesFirebaseMessagingService.CALL_CHANNEL_ID, n.channelId)
        n.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent::class.java)!!.send()
        // The caller's call list shows status 3 once the decline has reached the server.
        until { api.getCalls(token = ann.accessToken).getOrThrow().calls.single().status == 3 }
        until { nm.size() == 0 }

        // Answer: the app opens on the call, marked to accept it at once.
        push("call_id" to "77", "conv_id" to "3", "call_type" to "2", "caller_name" to "Ann")
        // This call was never created on the server; its fields come flat in the data map.
        nm.getNotification(420077).extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent::class.java)!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, nm.size())
        // The answer action started MainActivity, and the test launches it with the intent that
        // was started.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val answered = PlatformPushIntentBridge.incomingCalls.replayCache.single()
        assertEquals(listOf(77L, 3L, 2L), listOf(answered.callId, answered.convId, answered.callType.toLong()))
        assertTrue(answered.autoAccept)
        server.stop()
    }

    @Test fun fcmTokenReachesTheServerForEachSignInAndWhenRenewed() {
        stubkeystore.AndroidKeyStoreProvider.install()
        val service = Robolectric.buildService(HermesFirebaseMessagingService::class.java).create().get()
        service.onNewToken("fcm-cat-1")                             // before sign-in: kept until then
        val cat = users.signIn("cat@example.com")
        val tokens = users.server.users[cat.currentUser.value!!.id]!!.pushTokens
        until { tokens["fcm-cat-1"] == "android_global" }
        // The padded token is stored trimmed, as "fcm-cat-2".
        service.onNewToken(" fcm-cat-2 ")                           // a renewal while signed in goes straight up
        until { tokens["fcm-cat-2"] == "android_global" }
        // The token from the service is also uploaded for the second account signed in on this
        // device.
        val dan = users.signIn("dan@example.com")                   // another account signed in on this phone gets it too
        until { users.server.users[dan.currentUser.value!!.id]!!.pushTokens["fcm-cat-2"] == "android_global" }
    }

    @Test fun netEasePushIsConfiguredFromManifestMetaData() {
        // With the default manifest, build returns null.
        assertNull(NeteasePushConfig.build(app)) // the manifest turns it off
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle().apply {
            // "Yes" is accepted as switched on.
            putString("im.hermes.netease.push.enabled", "Yes")
            putString("im.hermes.netease.push.fcm.certificate_name", "fcm-cert")
            putString("im.hermes.netease.push.oppo.app_secret", "s3")
        }
        val config = NeteasePushConfig.build(app)!!
        // Keys that are not in the meta-data come back as null.
        assertEquals(listOf("fcm-cert", "s3", null), listOf(config.fcmCertificateName, config.oppoAppSecret, config.xmAppId))
        assertTrue(config.autoSelectPushType && config.manualProvidePushToken)
    }
}
