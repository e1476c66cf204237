package im.hermes.client

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.i18n.I18n
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowServiceManager
import stubkeystore.AndroidKeyStoreProvider
import stubserver.StubServer
import java.io.File

/**
 * The program as it starts: MainActivity under Robolectric against the replacement server.
 * `start` is the README's start command (-Dtest=StartTest#start): it prints each screen's texts and
 * writes target/screenshots/<screen>.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val server = StubServer()
    private val base = "http://127.0.0.1:${server.start()}"

    @get:Rule(order = 0)
    val host = TestRule { stmt, _ ->
        AndroidKeyStoreProvider.install()
        // The library provider that hands compose resources the context (its manifest is not merged).
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<android.content.ContentProvider>, "website.sparrow.app.resources.AndroidContextProvider")
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        stmt
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = server.stop()

    private fun shown(key: String) = compose.onAllNodes(hasText(I18n.get(key))).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(key: String) = compose.waitUntil(15_000) { shown(key) }
    private fun click(key: String) = compose.onNodeWithText(I18n.get(key)).performClick()
    private fun type(key: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(I18n.get(key))).performTextReplacement(text)

    /** Welcome → the app's own server setting → test sign-in → Home. */
    private fun signIn(email: String, each: (String) -> Unit = {}) {
        waitFor("welcome.start")
        each("welcome")
        click("welcome.start")
        waitFor("auth.changeServer")
        click("auth.changeServer")
        type("config.serverUrl", base)
        click("common.save")
        waitFor("auth.email")
        click("auth.email")
        type("auth.email", email)
        click("auth.testLogin")
        waitFor("auth.profileTitle")
        compose.onNodeWithText(I18n.get("auth.skipForNow")).performScrollTo().performClick()
        waitFor("home.tabMore")
        each("home")
    }

    private fun record(name: String) {
        compose.waitForIdle()
        println("== $name")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
        }.forEach { n -> n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") } }
        compose.runOnUiThread {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screenshots").mkdirs()
            File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun start() = signIn("start@example.com", ::record)

    @Test
    fun startsOnWelcomeAndReachesHomeAfterSignInThenRestoresTheSession() {
        signIn("ada@example.com")
        compose.activityRule.scenario.recreate()
        waitFor("home.tabMore")
        assertTrue(!shown("welcome.start"))
    }

    @Test
    fun eachMoreEntryOpensItsPage() {
        signIn("bob@example.com")
        click("home.tabMore")
        for (entry in listOf("search.title", "groups.title", "channel.title")) {
            click(entry)
            compose.waitForIdle()
            assertTrue(!shown("home.sectionSettings"))
            compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor("home.tabMore")
        }
    }
}
