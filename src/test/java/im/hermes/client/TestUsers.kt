package im.hermes.client

import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import io.livekit.android.room.track.screencapture.ScreenCaptureService
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import stubkeystore.AndroidKeyStoreProvider
import stubserver.StubServer

/**
 * For tests: the replacement server on a free local port, and the AppStates (one per device) signed in to it.
 * [waitFor] waits for a condition the way the test class does (the compose rule's clock, or a plain poll).
 */
class TestUsers(private val waitFor: (() -> Boolean) -> Unit) : ExternalResource() {
    val server = StubServer()
    lateinit var base: String
    val states = mutableListOf<AppState>()

    override fun before() {
        base = "http://127.0.0.1:${server.start()}"
    }

    override fun after() {
        states.forEach { it.appScope.cancel() }
        server.stop()
    }

    /** A new AppState whose session restore has ended. */
    fun restored(): AppState = AppState().also { s ->
        states += s
        waitFor { s.sessionRestore.value != AppState.SessionRestore.Loading }
    }

    /** [s] signed in as [email]'s user (a new device of that user). */
    fun signIn(email: String, s: AppState = restored()): AppState = s.also {
        runBlocking {
            s.setBaseUrl(base)
            s.completeLogin(s.api.testLogin(email).getOrThrow()).getOrThrow()
        }
    }

    /** Signed-in users whose keys are on the server (all made before any signs in: they share the session store). */
    fun withKeys(vararg emails: String): List<AppState> {
        val made = emails.map { restored() }
        made.zip(emails).forEach { (s, email) -> signIn(email, s) }
        made.forEach { s -> waitFor { runBlocking { s.api.getKeyCount().getOrNull()?.count ?: 0 } > 0 } }
        return made
    }

    companion object {
        /**
         * What the host gives a compose test: the activity the compose rule starts (the app manifest does not list it),
         * the Keystore, and no platform credential service (Robolectric's never answers; androidx.credentials then asks
         * the provider the manifest names, stubs/passkeys).
         */
        fun host() = TestRule { base, _ ->
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            AndroidKeyStoreProvider.install()
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            screenCapture(app)
            base
        }

        /** As a device's system does, binding LiveKit's screen-capture service (stubs/io/livekit) hands over its binder. */
        fun screenCapture(app: Application) = shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ScreenCaptureService::class.java), Robolectric.setupService(ScreenCaptureService::class.java).onBind(null))

        /** A poll for tests that run without a compose rule. */
        fun poll(check: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (!check()) {
                check(System.currentTimeMillis() < end) { "condition not met in 15 s" }
                Thread.sleep(20)
            }
        }
    }
}
