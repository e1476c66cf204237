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
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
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
import im.hermes.client.UserActivityTracker
import im.hermes.client.i18n.I18n
import im.hermes.client.ui.theme.SparrowTheme
import java.io.File
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import stubserver.StubServer

/** Media sent in a chat of two users, each a ChatScreen with its own AppState, against the replacement server. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class ChatMediaTest {
    /** The activity the pickers, recorders and permission prompts work through, set up as MainActivity sets them up. */
    class Host : ComponentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            AndroidImagePickerHost.attach(this)
            AndroidActivityHost.attach(this)
            AndroidPermissionsHost.attach(this)
        }
    }

    /** The files a picker offers: content://picked/<name>, with the size the provider reports. */
    class Picked : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = types[uri.lastPathSegment]
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val name = uri.lastPathSegment!!
            val cols = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
            return MatrixCursor(cols).apply { addRow(cols.map { if (it == OpenableColumns.SIZE) sizes[name] else name }) }
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            val dir: File = File(System.getProperty("java.io.tmpdir"), "picked-${System.nanoTime()}").apply { mkdirs() }
            val types = mutableMapOf<String, String>()
            val sizes = mutableMapOf<String, Long>()
            fun put(name: String, type: String, bytes: ByteArray, reportedSize: Long = bytes.size.toLong()): Uri {
                File(dir, name).writeBytes(bytes); types[name] = type; sizes[name] = reportedSize
                return Uri.parse("content://picked/$name")
            }
        }
    }

    @get:Rule(order = 0)
    val host = TestRule { base, _ ->
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, Host::class.java))
        listOf(PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_CAMERA_ANY)
            .forEach { shadowOf(app.packageManager).setSystemFeature(it, true) }
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        Robolectric.setupContentProvider(Picked::class.java, "picked")
        AndroidKeyStoreProvider.install()
        base
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<Host>()

    private val server = StubServer()
    private var port = 0
    private val states = mutableListOf<AppState>()

    @Before
    fun start() {
        port = server.start()
        AppForegroundBridge.foreground()
        UserActivityTracker.recordInteraction()
    }

    @After
    fun stop() {
        states.forEach { it.appScope.cancel() }
        server.stop()
    }

    private fun waitFor(timeout: Long = 20_000, check: () -> Boolean) = compose.waitUntil(timeout, check)

    private fun users(vararg emails: String): List<AppState> {
        val made = emails.map { AppState().also(states::add) }
        made.forEach { s -> waitFor { s.sessionRestore.value != AppState.SessionRestore.Loading } }
        made.zip(emails).forEach { (s, email) ->
            runBlocking {
                s.setBaseUrl("http://127.0.0.1:$port")
                s.completeLogin(s.api.testLogin(email).getOrThrow()).getOrThrow()
            }
        }
        made.forEach { s -> waitFor { runBlocking { s.api.getKeyCount().getOrNull()?.count ?: 0 } > 0 } }
        return made
    }

    private fun AppState.id() = currentUser.value!!.id

    /** A direct chat of [a] and [b], shown side by side. */
    private fun chat(a: AppState, b: AppState): Long {
        val conv = runBlocking { a.api.createDirect(b.id()).getOrThrow().id }
        compose.setContent {
            SparrowTheme(darkTheme = false) {
                Row {
                    listOf(a, b).forEachIndexed { i, s ->
                        Box(Modifier.weight(1f).testTag("side$i")) { ChatScreen(s, conv, "chat", {}, {}, {}, null) }
                    }
                }
            }
        }
        return conv
    }

    private fun on(side: Int, m: SemanticsMatcher) = m and hasAnyAncestor(hasTestTag("side$side"))
    private fun count(side: Int, m: SemanticsMatcher) = compose.onAllNodes(on(side, m)).fetchSemanticsNodes().size
    private fun tr(key: String) = I18n.get(key)

    /** Opens [side]'s attach menu and picks [item]. */
    private fun attach(side: Int, item: String) {
        compose.onAllNodes(on(side, hasContentDescription(tr("chat.more")))).fetchSemanticsNodes().let { nodes ->
            compose.onAllNodes(on(side, hasContentDescription(tr("chat.more"))))[nodes.size - 1].performClick()
        }
        compose.onNodeWithText(tr(item)).performClick()
    }

    /** Answers the activity the app started for a result (a picker) with [uris], as the system would. */
    private fun answer(vararg uris: Uri) {
        val shadow = shadowOf(compose.activity)
        waitFor { shadow.peekNextStartedActivityForResult() != null }
        val started = shadow.nextStartedActivityForResult
        val data = Intent().apply {
            data = uris.first()
            clipData = ClipData.newRawUri(null, uris.first()).also { c -> uris.drop(1).forEach { c.addItem(ClipData.Item(it)) } }
        }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    private fun gif(n: Int) = "GIF89a".toByteArray() + ByteArray(200) { (it * n).toByte() }

    @Test
    fun photoAndAlbumFromThePickerOpenInTheOthersViewerWithTheSameBytes() {
        val (a, b) = users("a@x.test", "b@x.test")
        val conv = chat(a, b)
        attach(0, "chat.attachMedia")
        answer(Picked.put("one.gif", "image/gif", gif(1)))
        waitFor { count(1, hasTestTag("media.image")) == 1 }
        compose.onNode(on(1, hasTestTag("media.image"))).performClick()
        waitFor { compose.onAllNodes(hasContentDescription(tr("convMedia.save"))).fetchSemanticsNodes().isNotEmpty() }
        val photo = b.messages.value[conv]!!.single { it.type == "image" }
        assertTrue(photo.e2ee)
        assertArrayEquals(gif(1), runBlocking { b.resolveEncryptedMedia(conv, photo.seq) })
    }
}
