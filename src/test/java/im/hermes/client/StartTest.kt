package im.hermes.client

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import im.hermes.client.call.CallLifecycleService
import im.hermes.client.i18n.I18n
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowServiceManager
import stubkeystore.AndroidKeyStoreProvider
import java.io.File

/**
 * The program as it starts: MainActivity under Robolectric against the replacement server.
 * `start` is the README's start command (-Dtest=StartTest#start): it prints each screen's texts and
 * writes target/screenshots/<screen>.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule(order = 0)
    val host = TestRule { stmt, _ ->
        AndroidKeyStoreProvider.install()
        // The library provider that hands compose resources the context (its manifest is not merged).
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<android.content.ContentProvider>, "website.sparrow.app.resources.AndroidContextProvider")
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        TestUsers.screenCapture(ApplicationProvider.getApplicationContext())
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<Context>().contentResolver, Settings.Secure.ANDROID_ID, "3f1c8e2a7b5d9046")
        stmt
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule(order = 2)
    val users = TestUsers { compose.waitUntil(15_000, it) }

    private fun shown(key: String) = compose.onAllNodes(hasText(I18n.get(key))).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(key: String) = compose.waitUntil(15_000) { shown(key) }
    private fun click(key: String) = compose.onNodeWithText(I18n.get(key)).performClick()
    private fun type(key: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(I18n.get(key))).performTextReplacement(text)

    private fun back() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    private fun userId(email: String) = synchronized(users.server.lock) { users.server.users.values.first { it.email == email }.id }

    /** Welcome → the app's own server setting → test sign-in → profile (saved with [name], or skipped) → Home. */
    private fun signIn(email: String, name: String? = null, each: (String) -> Unit = {}) {
        waitFor("welcome.start")
        each("welcome")
        click("welcome.start")
        waitFor("auth.changeServer")
        click("auth.changeServer")
        type("config.serverUrl", users.base)
        click("common.save")
        waitFor("auth.email")
        click("auth.email")
        type("auth.email", email)
        click("auth.testLogin")
        waitFor("auth.profileTitle")
        if (name != null) type("profile.displayNameLabel", name)
        compose.onNodeWithText(I18n.get(if (name != null) "profile.save" else "auth.skipForNow")).performScrollTo().performClick()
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
    fun start() = signIn("start@example.com", each = ::record)

    @Test
    fun startsOnWelcomeAndReachesHomeAfterSignInThenRestoresTheSession() {
        signIn("ada@example.com")
        compose.activityRule.scenario.recreate()
        waitFor("home.tabMore")
        assertTrue(!shown("welcome.start"))
    }

    @Test
    fun rotatingTwiceKeepsTheOneRunningStateAndItsConnection() {
        signIn("dee@example.com")
        val me = userId("dee@example.com")
        val connections = { synchronized(users.server.lock) { users.server.conns.count { it.userId == me } } }
        compose.waitUntil(15_000) { connections() == 1 }
        val running = compose.activity
        RuntimeEnvironment.setQualifiers("+land")
        RuntimeEnvironment.setQualifiers("+port")
        waitFor("home.tabMore")
        assertSame(running, compose.activity)
        assertEquals(1, connections())
    }

    @Test
    fun aNotificationOpensItsChatBackReturnsHomeAndBackOnHomeMinimizes() {
        val ann = users.signIn("ann@example.com")
        signIn("bob@example.com")
        val conv = runBlocking { ann.api.createDirect(userId("bob@example.com")).getOrThrow().id }
        // The tap's intent, as the host hands it to the running activity (same target: the scenario keeps tracking it).
        compose.activityRule.scenario.onActivity {
            val tap = Intent(it.intent).putExtra("website.sparrow.app.extra.NEW_MSG_CONV_ID", conv)
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap)
        }
        compose.waitUntil(15_000) { compose.onAllNodes(hasTestTag("chat.input")).fetchSemanticsNodes().isNotEmpty() }
        back()
        waitFor("home.tabMore")
        val host = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        while (host.nextStartedActivity != null) Unit // what the start asked for (permission pages)
        back()
        assertTrue(host.nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun eachMoreEntryOpensItsPage() {
        signIn("bob@example.com", name = "Bob")
        click("home.tabMore")
        // Each row's label and a text of the page it opens (its title unless another is given).
        val entries = listOf("Bob" to "profile.title", "search.title" to null, "groups.title" to "groups.joinGroup",
            "channel.title" to null, "announcements.title" to "profile.announcements", "appearance.title" to null,
            "blockedUsers.title" to null, "devices.title" to null, "about.title" to "关于", "call.title" to null,
            "media.title" to null, "presence.title" to null, "wsLog.title" to null)
        for ((entry, page) in entries) {
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(I18n.get(entry)))
            compose.onNode(hasText(I18n.get(entry)) and hasAnyAncestor(hasScrollToIndexAction())).performClick()
            compose.waitForIdle()
            waitFor(page ?: entry)
            assertTrue(entry, !shown("home.sectionSettings"))
            back()
            waitFor("home.sectionSettings")
        }
    }

    @Test
    fun removingTheTaskClosesTheRealtimeConnection() {
        signIn("cy@example.com")
        val me = userId("cy@example.com")
        val connected = { synchronized(users.server.lock) { users.server.conns.any { it.userId == me } } }
        compose.waitUntil(15_000, connected)
        Robolectric.buildService(CallLifecycleService::class.java).create().get().onTaskRemoved(null)
        compose.waitUntil(15_000) { !connected() }
    }
}
