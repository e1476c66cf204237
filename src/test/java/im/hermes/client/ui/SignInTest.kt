/*
 * Runs the sign-in flow through ConfigScreen and AuthScreen against a StubServer on localhost, and
 * also covers session restore, token refresh, revocation by the server and the app lock. Each test
 * starts the server and attaches the compose activity to AndroidActivityHost in start(). stop()
 * cancels the scope of every AppState made through appState(), then detaches and stops the server.
 * appState() returns only after session restore has left Loading, so asserts see a settled state.
 * E-mail and TOTP codes are read from the server, not guessed.
 */
package im.hermes.client.ui

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.AndroidActivityHost
import im.hermes.client.AppState
import im.hermes.client.TestUsers
import im.hermes.client.SessionStore
import im.hermes.client.i18n.I18n
import im.hermes.client.network.HermesApi
import im.hermes.client.network.PasskeyHandoff
import im.hermes.client.ui.theme.SparrowTheme
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/** The sign-in pages with a real AppState against the replacement server, as App chains them. */
@RunWith(AndroidJUnit4::class)
class SignInTest {
    /**
     * Outermost rule, set up before the compose activity exists.
     */
    @get:Rule(order = 0)
    val host = TestUsers.host()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private val server = StubServer()
    /**
     * Set in start(); the token-refresh test points it at another server.
     */
    private lateinit var base: String
    /**
     * Every AppState made by appState(), so stop() can cancel their scopes.
     */
    private val states = mutableListOf<AppState>()
    /**
     * Set only by AuthScreen's onLoggedIn callback.
     */
    private var loggedIn = false

    @Before
    fun start() {
        // start() returns the port the server listens on.
        base = "http://127.0.0.1:${server.start()}"
        AndroidActivityHost.attach(compose.activity)
    }

    @After
    fun stop() {
        // Cancels each state's background work so none of it outlives the test or hits a stopped
        // server.
        states.forEach { it.appScope.cancel() }
        AndroidActivityHost.detach()
        server.stop()
    }

    private fun appState() = AppState().also { s ->
        states += s
        waitFor { s.sessionRestore.value != AppState.SessionRestore.Loading }
    }

    private fun waitFor(check: () -> Boolean) = compose.waitUntil(15_000, check)
    /**
     * Matches the text before the first "{", so templated messages are found by their fixed start;
     * substring also finds that text inside longer text.
     */
    private fun shown(key: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(I18n.get(key).substringBefore("{"), substring)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Exact text, no scrolling; the sign-in helpers scroll where they need it.
     */
    private fun click(key: String) = compose.onNodeWithText(I18n.get(key)).performClick()
    private fun type(key: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(I18n.get(key))).performTextReplacement(text)

    /** The server page pointed at the test server, then the sign-in page with e-mail chosen. */
    private fun openSignIn(state: AppState) {
        // The remembered flag shows ConfigScreen until its save callback, then AuthScreen in the
        // same composition.
        compose.setContent {
            SparrowTheme(darkTheme = false) {
                var configured by remember { mutableStateOf(false) }
                if (!configured) ConfigScreen(state) { configured = true }
                else AuthScreen(state, onLoggedIn = { loggedIn = true }, onBackToServer = {})
            }
        }
        type("config.serverUrl", base)
        click("common.save")
        // Waits for the sign-in page, then picks the e-mail method.
        waitFor { shown("auth.email") }
        click("auth.email")
    }

    private fun requestCode(email: String): String {
        type("auth.email", email)
        click("auth.sendCode")
        waitFor { shown("auth.codeTitle") }
        // The code the server recorded for this address; !! fails the test if none was sent.
        return server.lastCode(email)!!
    }

    private fun signInByTestLogin(state: AppState, email: String) {
        openSignIn(state)
        type("auth.email", email)
        // The test login skips the e-mail code and goes straight to the profile step.
        click("auth.testLogin")
        waitFor { shown("auth.profileTitle") }
        compose.onNodeWithText(I18n.get("auth.skipForNow")).performScrollTo().performClick()
        // Checked right after the click, with no wait.
        assertTrue(loggedIn)
    }

    @Test
    fun newUserSignsInByEmailCodeAndSetsUpProfile() {
        val state = appState()
        openSignIn(state)
        type("auth.code", requestCode("ada@example.com"))
        click("auth.verify")
        waitFor { shown("auth.profileTitle") }
        type("profile.displayNameLabel", "Ada")
        click("profile.save")
        waitFor { loggedIn }
        assertEquals("Ada", state.currentUser.value?.displayName)
        // A fresh sign-in counts as Restored too.
        assertEquals(AppState.SessionRestore.Restored, state.sessionRestore.value)
        assertNotNull(state.e2eeAuthSlot.value.context)
    }

    @Test
    fun wrongCodeShowsTheErrorAndStaysOnTheCodeStep() {
        val state = appState()
        openSignIn(state)
        val code = requestCode("bob@example.com")
        // A code that always differs from the real one and keeps six digits: 123456 becomes
        // "123457", and 999999 wraps to 0, padded to "000000".
        type("auth.code", ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        click("auth.verify")
        // Substring match, since the failure text can carry more after its fixed start.
        waitFor { shown("auth.verifyFailed", substring = true) }
        assertTrue(shown("auth.codeTitle"))
        // A failed check leaves no auth context behind.
        assertNull(state.e2eeAuthSlot.value.context)
        assertFalse(loggedIn)
    }

    @Test
    fun accountWithTotpIsAskedForTheSecondFactor() {
        // Turns on TOTP with a separate client before any AppState exists; the server computes the
        // confirming code from the secret.
        val api = HermesApi(base)
        val secret = runBlocking {
            val token = api.testLogin("carol@example.com").getOrThrow().accessToken
            api.setupTOTP(token).getOrThrow().secret.also { api.confirmTOTP(server.totpCode(it), token).getOrThrow() }
        }
        val state = appState()
        openSignIn(state)
        type("auth.code", requestCode("carol@example.com"))
        click("auth.verify")
        // For a TOTP account, the e-mail code leads to the second-factor step, not into the app.
        waitFor { shown("auth.totpTitle") }
        assertNull(state.e2eeAuthSlot.value.context)
        type("auth.totpCode", server.totpCode(secret))
        click("auth.verify")
        waitFor { loggedIn }
        assertNotNull(state.currentUser.value)
    }

    @Test
    fun testLoginSignsIn() {
        val state = appState()
        signInByTestLogin(state, "dan@example.com")
        assertNotNull(state.currentUser.value)
    }

    @Test
    fun googleSignInGoesThroughFirebaseAndTheServer() {
        // The FirebaseAuth in this build completes the provider sign-in at once, so the flow goes
        // straight to the server and then the profile step.
        val state = appState()
        openSignIn(state)
        compose.onNodeWithText(I18n.get("auth.signInGoogle")).performClick()
        waitFor { shown("auth.profileTitle") }
        compose.onNodeWithText(I18n.get("auth.skipForNow")).performScrollTo().performClick()
        assertTrue(loggedIn)
        assertNotNull(state.currentUser.value)
    }

    @Test
    fun passkeyAccountSignsInWithThePasskey() {
        val api = HermesApi(base)
        runBlocking {
            val token = api.testLogin("erin@example.com").getOrThrow().accessToken
            // A passkey registered with this token under the name "phone".
            PasskeyHandoff(base).registerPasskey(token, "phone").getOrThrow()
        }
        val state = appState()
        openSignIn(state)
        type("auth.code", requestCode("erin@example.com"))
        click("auth.verify")
        // No profile or TOTP step is awaited after the code: the passkey finishes the sign-in.
        waitFor { loggedIn }
        assertNotNull(state.currentUser.value)
    }

    @Test
    fun anotherAppStateRestoresTheSavedSessionAndLogoutClearsIt() {
        val first = appState()
        signInByTestLogin(first, "fay@example.com")
        // A second AppState reads the session the first one saved.
        val second = appState()
        assertEquals(AppState.SessionRestore.Restored, second.sessionRestore.value)
        assertTrue(second.sessionRestoreAutoNavigate.value)
        assertEquals(first.currentUser.value?.id, second.currentUser.value?.id)

        // Kept so the test can later show the server rejects it.
        val token = second.e2eeAuthSlot.value.context!!.accessToken
        // Logs out on the server first, then clears the local state.
        runBlocking { second.api.logout() }.getOrThrow()
        second.logout()
        assertEquals(AppState.SessionRestore.NotRestored, second.sessionRestore.value)
        // Polled, since the stored session may be cleared after logout() returns.
        waitFor { runBlocking { SessionStore().load() } == null }
        assertNull(second.e2eeAuthSlot.value.context)
        assertTrue(runBlocking { HermesApi(base).getMe(token) }.isFailure)
        // A new AppState finds nothing to restore.
        assertEquals(AppState.SessionRestore.NotRestored, appState().sessionRestore.value)
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedOnRestore() {
        val shortLived = StubServer(accessTtl = 1)
        // appState() and openSignIn now use this server; the one from start() stays idle until
        // stop().
        base = "http://127.0.0.1:${shortLived.start()}"
        try {
            val first = appState()
            signInByTestLogin(first, "gus@example.com")
            val old = first.e2eeAuthSlot.value.context!!.accessToken
            // Stops the first state so only the second one refreshes the token.
            first.appScope.cancel()
            // Lets the access token expire before the second state restores.
            Thread.sleep(2_100)
            val second = appState()
            assertEquals(AppState.SessionRestore.Restored, second.sessionRestore.value)
            val fresh = second.e2eeAuthSlot.value.context!!.accessToken
            // The restored token is new and is the one SessionStore now holds.
            assertTrue(fresh != old && runBlocking { SessionStore().load() }?.accessToken == fresh)
        } finally {
            // Stops the extra server even if an assert fails.
            shortLived.stop()
        }
    }

    @Test
    fun aSessionRevokedOnTheServerEndsHere() {
        val state = appState()
        signInByTestLogin(state, "hal@example.com")
        val token = state.e2eeAuthSlot.value.context!!.accessToken
        // Revokes every session from a separate client.
        runBlocking { HermesApi(base).logoutAll(token) }.getOrThrow()
        // The running state notices the revocation and drops its auth context.
        waitFor { state.e2eeAuthSlot.value.context == null }
        assertEquals(AppState.SessionRestore.NotRestored, state.sessionRestore.value)
    }

    @Test
    fun appLockRefusesAWrongPinAndUnlocksWithTheRightOne() {
        val state = appState()
        // Locking needs a PIN set first.
        state.setAppLockPin("2468")
        state.lockApp()
        compose.setContent {
            SparrowTheme(darkTheme = false) {
                // The screen switches to the "unlocked" text as soon as appLocked turns false.
                val locked by state.appLocked.collectAsState()
                if (locked) AppLockScreen(state) else Text("unlocked")
            }
        }
        type("appearance.appLock.pin", "1357")
        click("appLock.unlockButton")
        waitFor { shown("appLock.wrongPin") }
        // A wrong PIN leaves the app locked.
        assertTrue(state.appLocked.value)
        type("appearance.appLock.pin", "2468")
        click("appLock.unlockButton")
        waitFor { compose.onAllNodes(hasText("unlocked")).fetchSemanticsNodes().isNotEmpty() }
        // The PIN is kept: the next start opens locked.
        val next = appState()
        waitFor { next.appLocked.value }
    }
}
