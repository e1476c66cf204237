/*
 * Drives chat media scenarios end to end: composed chat screens run in a Robolectric-hosted
 * activity, pickers are answered from a local content provider, and cameras and the media store
 * come from host stubs. Playback is observed through the shadowed MediaPlayer and through the
 * player views in the window. The rules run in order: devices, permissions, providers and the key
 * store first, then the compose rule launches Host, then TestUsers, whose waits go through the
 * compose rule. Most tests put two screens side by side under the tags side0 and side1, so
 * matchers can tell sender from receiver. They then check the UI and each AppState's messages, and
 * compare the bytes the receiver resolves with those the sender put in.
 */
package im.hermes.client.ui

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.AndroidActivityHost
import im.hermes.client.AndroidPermissionsHost
import im.hermes.client.AppForegroundBridge
import im.hermes.client.AppState
import im.hermes.client.TestUsers
import im.hermes.client.UserActivityTracker
import im.hermes.client.i18n.I18n
import im.hermes.client.ui.theme.SparrowTheme
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import androidx.media3.ui.PlayerView
import host.HostMediaStore
import host.HostCamera
import host.HostCameras
import host.HostVideo
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubkeystore.AndroidKeyStoreProvider

/** Media sent in a chat of two users, each a ChatScreen with its own AppState, against the replacement server. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class ChatMediaTest {
    /** The activity the pickers, recorders and permission prompts work through, set up as MainActivity sets them up. */
    class Host : ComponentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The hosts are attached in onCreate, before the activity starts. Launches and
            // requests made through them come from this activity, whose shadow the tests read
            // back.
            AndroidImagePickerHost.attach(this)
            AndroidActivityHost.attach(this)
            AndroidPermissionsHost.attach(this)
        }
    }

    /** The files a picker offers: content://picked/<name>, with the size the provider reports. */
    class Picked : ContentProvider() {
        /**
         * Returning true marks the provider as loaded.
         */
        override fun onCreate() = true
        /**
         * The MIME type is looked up by the last path segment, so a name never passed to put
         * yields null.
         */
        override fun getType(uri: Uri) = types[uri.lastPathSegment]
        /**
         * Selection and sort are ignored and one row comes back: each requested column holds the
         * file name, except SIZE, which holds the reported size. Without a projection it answers
         * DISPLAY_NAME and SIZE. For example, huge.gif put with a reportedSize of 600 MiB reports
         * 629145600, though its file holds 206 bytes.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val name = uri.lastPathSegment!!
            val cols = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
            return MatrixCursor(cols).apply { addRow(cols.map { if (it == OpenableColumns.SIZE) sizes[name] else name }) }
        }
        /**
         * The mode is ignored: the file of that name in dir is opened read-only for any request.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * Insert, delete and update change nothing.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        /**
         * The state lives in the companion, so the provider instance Robolectric makes and the
         * test share it. The nanoTime suffix gives each class load its own folder.
         */
        companion object {
            val dir: File = File(System.getProperty("java.io.tmpdir"), "picked-${System.nanoTime()}").apply { mkdirs() }
            val types = mutableMapOf<String, String>()
            val sizes = mutableMapOf<String, Long>()
            /**
             * Writes the bytes and records the type and size under the name. A repeated name
             * overwrites all three. reportedSize defaults to the true length.
             */
            fun put(name: String, type: String, bytes: ByteArray, reportedSize: Long = bytes.size.toLong()): Uri {
                File(dir, name).writeBytes(bytes); types[name] = type; sizes[name] = reportedSize
                return Uri.parse("content://picked/$name")
            }
        }
    }

    /**
     * This rule runs before the compose rule, so Host is registered, the camera features are on
     * and the permissions are granted before Host launches.
     */
    @get:Rule(order = 0)
    val devices = TestRule { base, _ ->
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Without this entry, the compose rule's launch of Host would not resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, Host::class.java))
        // All three camera features are declared present, so any check for a camera finds one.
        listOf(PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_CAMERA_ANY)
            .forEach { shadowOf(app.packageManager).setSystemFeature(it, true) }
        // Both permissions are granted up front, so recording and the camera start without a
        // prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        HostCameras.install(app)
        // The authority "picked" matches the URIs that Picked.put builds, so content resolver
        // calls on them reach Picked.
        Robolectric.setupContentProvider(Picked::class.java, "picked")
        Robolectric.setupContentProvider(HostMediaStore::class.java, MediaStore.AUTHORITY)
        AndroidKeyStoreProvider.install()
        base
    }

    /**
     * The rule launches Host, so compose.activity is the activity whose shadow answer() and the
     * file test read.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<Host>()

    /**
     * TestUsers polls through compose.waitUntil with a 20 s limit, so composition keeps advancing
     * while it waits.
     */
    @get:Rule(order = 2)
    val users = TestUsers { compose.waitUntil(20_000, it) }

    /**
     * Collects each data source handed to a MediaPlayer, in order.
     */
    private val played = mutableListOf<String>()

    /**
     * The provider runs for every source a MediaPlayer is given. Reflection reads the private
     * dataSource string off that source before the media info is returned.
     */
    @Before
    fun start() {
        // The speaker: MediaPlayer takes any source and reports a minute of sound.
        ShadowMediaPlayer.setMediaInfoProvider { source -> played += source.javaClass.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String; ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Each test starts with the app in the foreground and a recent user interaction recorded.
        AppForegroundBridge.foreground()
        UserActivityTracker.recordInteraction()
    }

    /**
     * The default limit is 20 s; the recording waits pass 60 s.
     */
    private fun waitFor(timeout: Long = 20_000, check: () -> Boolean) = compose.waitUntil(timeout, check)

    /**
     * The !! throws if the state has no signed-in user.
     */
    private fun AppState.id() = currentUser.value!!.id

    /** A direct chat of [a] and [b], shown side by side. */
    private fun chat(a: AppState, b: AppState): Long {
        // The conversation is created through the API before anything is composed, so both screens
        // open an existing chat.
        val conv = runBlocking { a.api.createDirect(b.id()).getOrThrow().id }
        compose.setContent {
            SparrowTheme(darkTheme = false) {
                // weight(1f) gives each screen half of the 1280dp width.
                Row {
                    listOf(a, b).forEachIndexed { i, s ->
                        Box(Modifier.weight(1f).testTag("side$i")) { ChatScreen(s, conv, "chat", {}, {}, {}, null) }
                    }
                }
            }
        }
        return conv
    }

    /**
     * A button that both screens show becomes unique once it is limited to one side's subtree.
     */
    private fun on(side: Int, m: SemanticsMatcher) = m and hasAnyAncestor(hasTestTag("side$side"))
    /**
     * Returns 0 instead of failing when nothing matches, which makes it usable inside waitFor.
     */
    private fun count(side: Int, m: SemanticsMatcher) = compose.onAllNodes(on(side, m)).fetchSemanticsNodes().size
    private fun tr(key: String) = I18n.get(key)

    /** Opens [side]'s attach menu and picks [item]. */
    private fun attach(side: Int, item: String) {
        // The node count is fetched first, and the last matching attach button on that side is
        // clicked.
        compose.onAllNodes(on(side, hasContentDescription(tr("chat.attach")))).fetchSemanticsNodes().let { nodes ->
            compose.onAllNodes(on(side, hasContentDescription(tr("chat.attach"))))[nodes.size - 1].performClick()
        }
        // The menu item is searched without the side filter, so exactly one node may carry that
        // text.
        compose.onNodeWithText(tr(item)).performClick()
    }

    /** Answers the activity the app started for a result (a picker) with [uris], as the system would. */
    private fun answer(vararg uris: Uri) {
        // Waits for the app to start an activity for a result, then takes it off the shadow's
        // queue.
        val shadow = shadowOf(compose.activity)
        waitFor { shadow.peekNextStartedActivityForResult() != null }
        val started = shadow.nextStartedActivityForResult
        // The first URI goes in data and all URIs go in clipData, in order. With two URIs, the
        // clip holds the first, then the second.
        val data = Intent().apply {
            data = uris.first()
            clipData = ClipData.newRawUri(null, uris.first()).also { c -> uris.drop(1).forEach { c.addItem(ClipData.Item(it)) } }
        }
        // Passing the started intent routes RESULT_OK back to the launcher that started it.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    /**
     * The GIF89a header plus 200 bytes of (i*n) truncated to a byte, so each n gives distinct
     * content of 206 bytes. For n = 2, i = 130 gives 260, stored as 4.
     */
    private fun gif(n: Int) = "GIF89a".toByteArray() + ByteArray(200) { (it * n).toByte() }

    /**
     * Matches only nodes under a dialog window's root.
     */
    private fun inDialog(m: SemanticsMatcher) = m and hasAnyAncestor(isDialog())
    private fun dialogShows(text: String, substring: Boolean = false) = compose.onAllNodes(inDialog(hasText(text, substring))).fetchSemanticsNodes().isNotEmpty()

    /** The sources the player views in the activity play. */
    private fun playing(): List<Uri> = views(compose.activity.window.decorView).filterIsInstance<PlayerView>()
        .mapNotNull { it.player?.currentMediaItem?.localConfiguration?.uri }
    /**
     * Walks the view tree depth first, parent before children, including v itself. playing()
     * filters this list down to PlayerViews and drops those with no player or media item.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Writes one 320x240 frame into a temp .mp4 with a length of seconds * 1000 ms and returns the
     * file's bytes. video(3) lasts 3000 ms.
     */
    private fun video(seconds: Int): ByteArray {
        val f = File.createTempFile("picked", ".mp4")
        HostVideo.write(f, listOf(HostCamera.frame(false, 320, 240)), ByteArray(0), seconds * 1000L, 320, 240)
        return f.readBytes()
    }

    /**
     * The newest message of that type in s's state. last throws if there is none.
     */
    private fun lastOf(s: AppState, conv: Long, type: String) = s.messages.value[conv].orEmpty().last { it.type == type }
    /**
     * Resolves that message's media by its seq. The !! fails if nothing resolves.
     */
    private fun sentBytes(s: AppState, conv: Long, type: String) = runBlocking { s.resolveEncryptedMedia(conv, lastOf(s, conv, type).seq) }!!

    @Test
    fun photoAlbumAndVideoFromThePickerOpenOnTheOtherSideWithTheSameBytes() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test")
        val conv = chat(a, b)
        attach(0, "chat.attachMedia")
        answer(Picked.put("one.gif", "image/gif", gif(1)))
        // Side 1, the receiver, must show exactly one image bubble.
        waitFor { count(1, hasTestTag("media.image")) == 1 }
        compose.onNode(on(1, hasTestTag("media.image"))).performClick()
        waitFor { compose.onAllNodes(hasContentDescription(tr("convMedia.save"))).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(lastOf(b, conv, "image").e2ee)
        // B's resolved bytes equal what A picked, so encryption round-trips exactly.
        assertArrayEquals(gif(1), sentBytes(b, conv, "image"))
        compose.onNode(hasContentDescription(tr("convMedia.save"))).performClick()
        waitFor { compose.onAllNodes(inDialog(hasText(tr("chat.imageSaved")))).fetchSemanticsNodes().isNotEmpty() }
        // Back closes the viewer so the next attach reaches the chat.
        compose.onNode(inDialog(hasContentDescription(tr("common.back")))).performClick()

        // Two photos go as one (unencrypted) album, paged through in the viewer.
        attach(0, "chat.attachMedia")
        answer(Picked.put("two.gif", "image/gif", gif(2)), Picked.put("three.gif", "image/gif", gif(3)))
        waitFor { count(1, hasTestTag("media.album")) == 1 }
        compose.onNode(on(1, hasTestTag("media.album"))).performClick()
        // "1 / 2" is the viewer's position in a two-item album.
        waitFor { compose.onAllNodes(hasText("1 / 2")).fetchSemanticsNodes().isNotEmpty() }
        // Each album item is downloaded raw from its presigned URL. The bytes match the picked
        // ones only because nothing is decrypted, and the order follows the picking.
        val album = flattenToMediaViewerItems(listOf(lastOf(b, conv, "album")))
        val fetched = album.map { p -> runBlocking { java.net.URL(b.api.getPresignedURL(p.mediaKey).getOrThrow().url).readBytes() } }
        // Arrays are turned into lists, because arrays compare by identity.
        assertEquals(listOf(gif(2), gif(3)).map { it.toList() }, fetched.map { it.toList() })
        compose.onNode(inDialog(hasContentDescription(tr("common.back")))).performClick()

        // A video: its first frame goes as the thumbnail; the other side plays the same file.
        val clip = video(3)
        attach(0, "chat.attachMedia")
        answer(Picked.put("clip.mp4", "video/mp4", clip))
        waitFor { count(1, hasTestTag("media.video")) == 1 }
        val sent = lastOf(b, conv, "video")
        // 320x240 comes from the frame; 3 is video(3)'s 3000 ms in whole seconds.
        assertEquals(listOf(320, 240, 3), listOf(sent.width, sent.height, sent.duration))
        assertTrue(sent.thumbnailKey.isNotEmpty())
        compose.onNode(on(1, hasTestTag("media.video"))).performClick()
        waitFor { playing().isNotEmpty() }
        // The player plays a local file, so its path is read and compared with the picked clip.
        assertArrayEquals(clip, File(playing().single().path!!).readBytes())
    }

    @Test
    fun photoOverTheSizeLimitIsRefusedWithItsMessage() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test")
        val conv = chat(a, b)
        attach(0, "chat.attachMedia")
        // The file holds 206 bytes but reports 600 MiB, so the refusal rests on the size the
        // provider reports.
        answer(Picked.put("huge.gif", "image/gif", gif(4), reportedSize = 600L * 1024 * 1024))
        waitFor { count(0, hasTestTag("media.error")) == 1 }
        // The test expects 500 in place of {n} in the message.
        compose.onNode(on(0, hasText(tr("chat.fileTooLarge").replace("{n}", "500")))).assertExists()
        // The refused photo never becomes a message in A's state.
        assertTrue(a.messages.value[conv].orEmpty().none { it.type == "image" })
    }

    @Test
    fun cameraPhotoIsSentFromItsPreview() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test")
        val conv = chat(a, b)
        attach(0, "chat.attachCamera")
        // The shutter is the only clickable node in the dialog with neither text nor a
        // description. Waiting for exactly one such node and the flip label means the preview is
        // up.
        val shutter = inDialog(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
            and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))
        waitFor { compose.onAllNodes(shutter).fetchSemanticsNodes().size == 1 && compose.onAllNodes(inDialog(hasText(tr("camera.flip")))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(shutter).performClick()
        // Retake appears once a photo is taken and shown for confirmation.
        waitFor { dialogShows(tr("camera.retake")) }
        compose.onNode(inDialog(hasText(tr("chat.send")))).performClick()
        waitFor { count(1, hasTestTag("media.image")) == 1 && compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        val photo = sentBytes(b, conv, "image")
        assertArrayEquals(sentBytes(a, conv, "image"), photo)
        // The first two bytes are joined big-endian: 0xFF and 0xD8 give 0xFF shl 8 or 0xD8 =
        // 0xFFD8. The masks undo the sign extension of -1 and -40 as Bytes.
        assertEquals(0xFFD8, ((photo[0].toInt() and 0xFF) shl 8) or (photo[1].toInt() and 0xFF)) // the camera's JPEG
    }

    @Test
    fun fileOpensSavedWithTheSameBytesAndContactCardShowsTheContact() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test")
        val conv = chat(a, b)
        val doc = "%PDF-1.4 notes".toByteArray()
        attach(0, "chat.attachFile")
        answer(Picked.put("notes.pdf", "application/pdf", doc))
        // The file bubble is matched by its tag and by the name in its text.
        waitFor { count(1, hasTestTag("media.file") and hasText("notes.pdf", substring = true)) == 1 }
        compose.onNode(on(1, hasTestTag("media.file"))).performClick()
        // The first click downloads the file; the wait ends once B's downloads list has an entry.
        waitFor { b.downloads.value.isNotEmpty() }
        compose.onNode(on(1, hasTestTag("media.file"))).performClick() // now it opens the saved copy
        val chooser = shadowOf(compose.activity).nextStartedActivity
        // The started activity is a chooser, and the VIEW intent sits in its EXTRA_INTENT.
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW to "application/pdf", view.action to view.type)
        // Reading view.data through the resolver shows the saved copy holds the sent bytes.
        assertArrayEquals(doc, compose.activity.contentResolver.openInputStream(view.data!!)!!.readBytes())

        val name = "Bea"
        // B takes a display name and A adds B as a contact, so the card picker lists B under that
        // name.
        runBlocking { b.api.updateProfile(displayName = name).getOrThrow(); a.api.addContact(b.id()).getOrThrow() }
        attach(0, "chat.contactCard")
        waitFor { dialogShows(name) }
        compose.onNode(inDialog(hasText(name))).performClick()
        // The name is inside the card, so a descendant match is needed.
        waitFor { count(1, hasTestTag("media.contact") and hasAnyDescendant(hasText(name))) == 1 }
    }

    @Test
    fun voiceMessageFromTheMicrophonePlaysOnTheOtherSide() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test")
        val conv = chat(a, b)
        // A tap starts voice recording; the video-note test uses a long press on the same button.
        compose.onNode(on(0, hasContentDescription(tr("chat.voiceMessage")))).performTouchInput { click() }
        waitFor { dialogShows(tr("chat.recordStop")) }
        Thread.sleep(1_200) // speaking
        compose.onNode(inDialog(hasText(tr("chat.recordStop")))).performClick()
        waitFor(60_000) { dialogShows(tr("camera.retake")) }
        compose.onNode(inDialog(hasText(tr("chat.send")))).performClick()
        waitFor { count(1, hasTestTag("media.voice")) == 1 }
        // About 1.2 s of recording must round to a duration of at least one second.
        assertTrue(lastOf(b, conv, "audio").duration >= 1)
        compose.onNode(on(1, hasTestTag("media.voice"))).performClick()
        waitFor { played.isNotEmpty() }
        // The progress node inside the receiver's voice bubble.
        val bar = on(1, SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo) and hasAnyAncestor(hasTestTag("media.voice")))
        waitFor { // the bar moves as the host's clock does while playing
            // Each check advances the main looper's clock by 200 ms, so the shadow player's
            // position moves until the bar passes zero.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            compose.onNode(bar).fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current > 0f
        }
        assertArrayEquals(sentBytes(a, conv, "audio"), File(played.single().removePrefix("file://")).readBytes())
    }

    @Test
    fun voiceThatCannotBeOpenedReportsAnErrorAndFreesItsPlayer() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every MediaPlayer shadow created is collected, so the test can inspect the one
        // AudioPlayer makes.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // Makes setting this data source throw an IOException.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource("missing.m4a"), java.io.IOException("no such file"))
        var failed = false
        // The third callback records the failure.
        AudioPlayer().play("missing.m4a", {}, { failed = true })
        // Runs queued main-thread work, so posted callbacks have run before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(failed)
        // END is the state a MediaPlayer enters once released.
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp")
    fun videoNoteFromTheFrontCameraIsRoundAndPlaysOnTheOtherSide() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test")
        val conv = chat(a, b)
        // A long press switches the button to video notes, which the switchedToVideo text
        // confirms.
        compose.onNode(on(0, hasContentDescription(tr("chat.voiceMessage")))).performTouchInput { longClick() }
        waitFor { count(0, hasText(tr("chat.switchedToVideo"))) == 1 }
        compose.onNode(on(0, hasContentDescription(tr("chat.videoNote")))).performTouchInput { click() }
        // A timer text containing "0:0" in the dialog marks that recording has begun.
        waitFor(60_000) { compose.onAllNodes(inDialog(hasText("0:0", substring = true))).fetchSemanticsNodes().isNotEmpty() } // recording
        Thread.sleep(3_000) // with 1.2 s, a loaded machine often ended the recording without its preview
        compose.onNode(inDialog(hasText(tr("chat.recordStop")))).performClick()
        waitFor { dialogShows(tr("camera.retake")) }
        compose.onNode(inDialog(hasText(tr("chat.send")))).performClick()
        waitFor { count(1, hasTestTag("media.video")) == 1 }
        val note = lastOf(b, conv, "video")
        // The note arrives as a square, 720 by 720.
        assertEquals(720 to 720, note.width to note.height)
        compose.onNode(on(1, hasTestTag("media.video"))).performClick()
        waitFor { playing().isNotEmpty() }
        assertArrayEquals(sentBytes(a, conv, "video"), File(playing().single().path!!).readBytes())
    }

    @Test
    fun galleryListsTheChatsMediaByTabAndJumpsToAPhotosMessage() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test")
        val conv = runBlocking { a.api.createDirect(b.id()).getOrThrow().id }
        // Messages are sent through the API without any UI. Only B's media screen is composed.
        val sent = runBlocking {
            listOf(
                a.sendMediaOwned(conv, "image", gif(1), "one.gif", "image/gif"),
                a.sendMediaOwned(conv, "image", gif(2), "two.gif", "image/gif"),
                a.sendMediaOwned(conv, "video", video(2), "clip.mp4", "video/mp4", 320, 240, 2),
                a.sendMediaOwned(conv, "audio", ByteArray(64), "voice.m4a", "audio/mp4", durationSeconds = 1),
                a.sendMediaOwned(conv, "file", "notes".toByteArray(), "notes.txt", "text/plain"),
                a.api.sendMessage(conv, "see https://example.test/page"),
            ).map { it.getOrThrow() }
        }
        // Stays 0 until onJumpToMsg fires, so the wait relies on a seq never being 0.
        var jumped = 0L
        compose.setContent { SparrowTheme(darkTheme = false) { ConversationMediaScreen(state = b, convId = conv, convName = "chat", onBack = {}, onJumpToMsg = { jumped = it }) } }
        // Thumbnails are clickable nodes with no text and no description.
        val cell = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
        // A tab's label is its title, a space and its count, such as the image tab with 2 for the
        // two GIFs.
        fun tab(key: String, n: Int) = compose.onNodeWithText("${tr(key)} $n")
        waitFor { compose.onAllNodes(hasText("${tr("convMedia.tabImage")} 2")).fetchSemanticsNodes().isNotEmpty() && compose.onAllNodes(cell).fetchSemanticsNodes().size == 2 }
        tab("convMedia.tabVideo", 1).performClick()
        // "0:02" is the 2-second clip's length, shown on the single video cell.
        waitFor { compose.onAllNodes(hasClickAction() and hasText("0:02")).fetchSemanticsNodes().size == 1 } // the clip and its length
        tab("convMedia.tabMusic", 1).performClick()
        waitFor { compose.onAllNodes(hasText(tr("convMedia.audioItem"))).fetchSemanticsNodes().size == 1 }
        tab("convMedia.tabFile", 1).performClick()
        waitFor { compose.onAllNodes(hasText("notes.txt")).fetchSemanticsNodes().size == 1 }
        tab("convMedia.tabLink", 1).performClick()
        waitFor { compose.onAllNodes(hasText("https://example.test/page", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        tab("convMedia.tabImage", 2).performClick()
        waitFor { compose.onAllNodes(cell).fetchSemanticsNodes().size == 2 }
        // The first cell is the newest photo, two.gif, which is sent[1].
        compose.onAllNodes(cell)[0].performClick() // the newest photo
        waitFor { compose.onAllNodes(hasText("1 / 2")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription(tr("search.jumpToMessage"))).performClick()
        waitFor { jumped != 0L }
        assertEquals(sent[1].seq, jumped)
    }

    @Test
    fun mediaTestPageCompletesAMultipartUpload() {
        val (a) = users.withKeys("a@x.test")
        compose.setContent { SparrowTheme(darkTheme = false) { MediaScreen(a) {} } }
        compose.onNode(hasTestTag("media.fileName")).performTextInput("part.bin")
        compose.onNode(hasTestTag("media.contentType")).performTextInput("application/octet-stream")
        // Init prints the upload id and key, which the regex below reads as "upload_id: <id>\nkey:
        // <key>".
        compose.onNodeWithText(tr("media.initButton")).performClick()
        waitFor { compose.onAllNodes(hasText("upload_id:", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val ids = compose.onNode(hasText("upload_id:", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        val (uploadId, key) = Regex("upload_id: (\\S+)\\nkey: (\\S+)").find(ids)!!.destructured
        // The part goes up as the page's second step says, by the part endpoint; the page takes its ETag.
        val bytes = ByteArray(1_000) { it.toByte() }
        val part = runBlocking {
            // The part is posted as multipart form data with A's bearer token.
            a.api.mediaClient.submitFormWithBinaryData("${users.base}/api/v1/media/upload/part", formData {
                append("upload_id", uploadId); append("key", key); append("part_number", "1")
                append("file", bytes, Headers.build { append(HttpHeaders.ContentDisposition, "filename=part1") })
            }) { bearerAuth(a.api.accessToken!!) }.bodyAsText()
        }
        // Takes the etag of word characters from the JSON reply.
        val etag = Regex("\"etag\":\"(\\w+)\"").find(part)!!.groupValues[1]
        compose.onNode(hasTestTag("media.partNumber")).performTextInput("1")
        compose.onNode(hasTestTag("media.etag")).performTextInput(etag)
        compose.onNodeWithText(tr("media.addPartButton")).performClick()
        compose.onNodeWithText(tr("media.completeButton")).performClick()
        // The text before {n} is matched in the status, then stripped, leaving the URL.
        val done = tr("media.completeSuccess").substringBefore("{n}")
        waitFor { compose.onAllNodes(hasTestTag("media.status") and hasText(done, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val url = compose.onNode(hasTestTag("media.status")).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString().removePrefix(done)
        // The completed object downloads as the same 1000 bytes, 0 to 127 then -128 to -1,
        // repeating.
        assertArrayEquals(bytes, java.net.URL(url).readBytes())
    }

    @Test
    fun mediaGoEncryptedWithTheGroupsKeyAndPlainInAChannel() {
        val (a, b, c) = users.withKeys("a@x.test", "b@x.test", "c@x.test")
        val group = runBlocking { a.api.createGroup("trio", memberIds = listOf(b.id(), c.id())).getOrThrow().convId }
        val photo = runBlocking { a.sendMediaOwned(group, "image", gif(5), "five.gif", "image/gif").getOrThrow() }
        // In a group, the photo is end-to-end encrypted and carries ciphertext.
        assertTrue(photo.e2ee && photo.ciphertext.isNotEmpty())
        listOf(b, c).forEach { s ->
            val got = runBlocking { s.loadMessages(group); s.resolveEncryptedMedia(group, photo.seq) }
            assertArrayEquals(gif(5), got)
        }
        // Forwarded into b's direct chat, the photo's keys go along: b opens the same bytes.
        val direct = runBlocking { a.api.createDirect(b.id()).getOrThrow() }
        // A's conversation list is refreshed before forwarding.
        runBlocking { a.loadConversations(); performForward(a, group, photo, listOf(direct), "A") }
        val fwd = runBlocking { b.loadMessages(direct.id); b.messages.value[direct.id].orEmpty().single { it.type == "image" } }
        // The forward keeps encryption and points back to the original seq.
        assertTrue(fwd.e2ee && fwd.forwardFrom?.seq == photo.seq)
        assertArrayEquals(gif(5), runBlocking { b.resolveEncryptedMedia(direct.id, fwd.seq) })
        val channel = runBlocking { a.api.createChannel("news").getOrThrow().convId }
        // A's conversation list is reloaded after the channel is created, before posting to it.
        runBlocking { a.loadConversations() }
        val post = runBlocking { a.sendMediaOwned(channel, "image", gif(6), "six.gif", "image/gif").getOrThrow() }
        // A channel post goes unencrypted, with a plain media key.
        assertTrue(!post.e2ee && post.mediaKey.isNotEmpty())
    }
}
