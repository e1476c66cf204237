package im.hermes.client.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import im.hermes.client.MainActivity
import im.hermes.client.applyNotificationSoundSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import website.sparrow.app.R

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!
    private val nm get() = shadowOf(manager)

    @Before fun grant() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(HermesFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("hermes").setData(mapOf(*data)).build())

    private fun channel(id: String): NotificationChannel? = manager.getNotificationChannel(id)

    @Test fun messagePushUsesTheChosenSoundAndItsTapOpensTheChat() {
        push("type" to "new_message", "conv_id" to "12", "push_title" to "Ann", "push_content" to "hi")
        assertEquals("hermes_msg_v2_sparrow_chirp_vib", nm.getNotification(430012).channelId)
        val chirp = channel("hermes_msg_v2_sparrow_chirp_vib")!!
        assertEquals(Uri.parse("android.resource://website.sparrow.app/${R.raw.sparrow_chirp}"), chirp.sound)
        assertTrue(chirp.shouldVibrate())

        // Settings: cuckoo without vibration replaces the old channel; the next push rings on the new one.
        applyNotificationSoundSettings("cuckoo_call", true, false)
        assertNull(channel("hermes_msg_v2_sparrow_chirp_vib"))
        push("type" to "new_message", "conv_id" to "12", "push_content" to "again")
        val n = nm.getNotification(430012)
        val cuckoo = channel(n.channelId)!!
        assertEquals(Uri.parse("android.resource://website.sparrow.app/${R.raw.cuckoo_call}"), cuckoo.sound)
        assertFalse(cuckoo.shouldVibrate())

        // The tap opens MainActivity, which hands the conversation to the app.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup()
        assertEquals(listOf(12L), PlatformPushIntentBridge.messageNotificationTaps.replayCache)
        // Read elsewhere: the notification goes; in the foreground a new message posts none.
        push("type" to "msg_read", "conv_id" to "12")
        push("type" to "new_message", "conv_id" to "13")
        assertEquals(0, nm.size())
    }
}
