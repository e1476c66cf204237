/*
 * Runs the account screens against a real AppState for each signed-in device and the in-process
 * server that TestUsers supplies. The rules are ordered: the host first, then the compose
 * activity, which start() attaches as AndroidActivityHost before each test, and then TestUsers,
 * which waits through compose.waitUntil. The helpers find texts through I18n keys, so they follow
 * the current language, and they pick input fields by their index among nodes that accept text.
 * Each test drives one screen, then checks the result from the server, from another device, or
 * from a restored AppState. Both the host and the language are global, so stop() detaches the host
 * and resets the language.
 */
package im.hermes.client.ui

import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.AndroidActivityHost
import im.hermes.client.App
import im.hermes.client.AppState
import im.hermes.client.SessionStore
import im.hermes.client.TestUsers
import im.hermes.client.crypto.E2EEManagerRegistry
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.Lang
import im.hermes.client.platformDeviceName
import im.hermes.client.model.Message
import im.hermes.client.network.HermesApi
import io.ktor.util.encodeBase64
import im.hermes.client.ui.theme.SparrowTheme
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The account pages, each with real AppStates (one per device) against the replacement server. */
@RunWith(AndroidJUnit4::class)
class AccountScreensTest {
    /**
     * The lowest order makes this the outermost rule, so it wraps the other two.
     */
    @get:Rule(order = 0)
    val host = TestUsers.host()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * It receives waitFor, so its waits poll through the compose rule.
     */
    @get:Rule(order = 2)
    val users = TestUsers(::waitFor)

    @Before
    fun start() {
        AndroidActivityHost.attach(compose.activity)
        // The library provider that hands compose resources the context (its manifest is not merged).
        @Suppress("UNCHECKED_CAST")
        org.robolectric.Robolectric.setupContentProvider(Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<android.content.ContentProvider>, "website.sparrow.app.resources.AndroidContextProvider")
    }

    @After
    fun stop() {
        AndroidActivityHost.detach()
        I18n.setLang(Lang.DEFAULT)
    }

    /**
     * Each wait is limited to 20 seconds.
     */
    private fun waitFor(check: () -> Boolean) = compose.waitUntil(20_000, check)

    /** A signed-in device of [email]'s user (a new device on each call) whose keys are on the server. */
    private fun device(email: String): AppState = users.withKeys(email).single()

    private fun show(content: @Composable () -> Unit) = compose.setContent { SparrowTheme(darkTheme = false) { content() } }
    /**
     * Only "{n}" is replaced: t("msgBackup.pinWrong", 4) puts 4 into the text.
     */
    private fun t(key: String, n: Any? = null) = I18n.get(key).let { if (n == null) it else it.replace("{n}", n.toString()) }
    /**
     * It returns false instead of failing when nothing matches, so it can be polled inside
     * waitFor.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * The empty substring matches every node with text, and each node's text parts are joined into
     * one string.
     */
    private fun texts() = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
    /** Scrolls the page's list to the row that shows [text] and taps it. */
    private fun scrollClick(text: String) {
        // onNode needs exactly one scrollable list on the page.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        click(text)
    }
    /**
     * Fields are indexed in the order they appear in the semantics tree.
     */
    private fun field(i: Int = 0) = compose.onAllNodes(hasSetTextAction())[i]
    /**
     * The !! fails once the device has signed out and its auth context is null.
     */
    private val AppState.deviceId get() = e2eeAuthSlot.value.context!!.deviceId
    /** The transient messages (snackbars) this AppState emits from now on. */
    private fun AppState.transientMessages() = java.util.Collections.synchronizedList(mutableListOf<String>()).also { l ->
        appScope.launch(start = CoroutineStart.UNDISPATCHED) { transientMessage.collect { l += it } }
    }
    /** Signs the next devices in from the phone with this ANDROID_ID (each phone has its own). */
    private fun phone(id: String) = Settings.Secure.putString(compose.activity.contentResolver, Settings.Secure.ANDROID_ID, id)

    @Test
    fun profileEditShowsToAnotherUser() {
        val ann = device("ann@example.com")
        val bob = device("bob@example.com")
        show { ProfileScreen(ann, {}, {}) }
        click(t("profile.editButton"))
        field(0).performTextReplacement("Ann Lee")
        field(1).performTextReplacement("annlee")
        field(2).performTextReplacement("Hello there")
        // More than one node can show the save text, and the first is the one tapped.
        compose.onAllNodes(hasText(t("profile.save")))[0].performClick()
        // The new handle appears only after the save has gone through.
        waitFor { shown("@annlee") }
        val seen = runBlocking { bob.api.getPublicProfile(ann.currentUser.value!!.id) }.getOrThrow()
        assertEquals("Ann Lee" to "annlee", seen.displayName to seen.username)
        assertEquals("Hello there", seen.bio)
    }

    @Test
    fun settingSavedIsReadBackAfterARestartAndTakesEffect() {
        val bob = device("bob@example.com")
        val ann = device("ann@example.com")
        // A username gives the other user something to search for at the end.
        runBlocking { ann.api.updateProfile(username = "ann") }.getOrThrow()
        show { ProfileScreen(ann, {}, {}) }
        // The settings must be loaded before the toggles reflect them.
        waitFor { ann.settings.value != null }
        scrollClick(t("profile.searchable"))
        scrollClick(t("profile.maxQuotaMb"))
        field().performTextReplacement("500")
        click(t("common.save"))
        // The wait passes once both changes are saved: search turned off and a quota of 500.
        waitFor { ann.settings.value?.let { !it.allowSearch && it.maxQuotaMb == 500 } == true }
        assertTrue(runBlocking { bob.api.searchUsers("ann") }.getOrThrow().none { it.username == "ann" })

        // Cancelling the scope stops this AppState; restored() then builds a new one from the
        // saved session.
        ann.appScope.cancel()
        val again = users.restored()
        assertEquals(AppState.SessionRestore.Restored, again.sessionRestore.value)
        waitFor { again.settings.value != null }
        assertFalse(again.settings.value!!.allowSearch)
        assertEquals(500, again.settings.value!!.maxQuotaMb)
    }

    @Test
    fun backupMadeWithAPinIsRestoredOnOtherDevicesAndAWrongPinLocksIt() {
        val first = device("ann@example.com")
        val history = listOf(Message(convId = 7, seq = 1, senderId = 2, content = "hi"), Message(convId = 7, seq = 2, senderId = 3, content = "yo"))
        // Seeding history gives the backup two messages to carry to the other devices.
        first._messages.value = mapOf(7L to history)
        // Changing this state switches the AppState that App shows without recomposing from
        // scratch.
        var who by mutableStateOf(first)
        compose.setContent { App(who) }
        // App asks the account without a backup for a PIN, then shows the recovery code once.
        waitFor { shown(t("pinSetup.title")) }
        field().performTextReplacement("123456")
        click(t("pinSetup.confirm"))
        waitFor { shown(t("pinSetup.titleRecovery")) }
        // The recovery code is eight hyphen-separated groups of four characters drawn from A–Z and
        // 2–7.
        val code = texts().first { Regex("[A-Z2-7]{4}(-[A-Z2-7]{4}){7}").matches(it) }
        click(t("pinSetup.saveConfirm"))
        click(t("pinSetup.done"))
        waitFor { !first.showPinSetupRequired.value }
        assertTrue(first.messageBackupExists.value)

        // A second device of the user is held at the key gate until it restores with the PIN.
        val second = device("ann@example.com")
        // A new device of a user who already has a backup is flagged as needing a restore.
        waitFor { second.showKeyRestoreRequired.value }
        who = second
        waitFor { shown(t("e2ee.deviceGate.title")) }
        click(t("e2ee.deviceGate.restoreBtn"))
        field(0).performTextReplacement("111111")
        click(t("msgBackup.restore"))
        // One wrong PIN leaves 4 attempts.
        waitFor { shown(t("msgBackup.pinWrong", 4)) }
        field(0).performTextReplacement("123456")
        click(t("msgBackup.restore"))
        waitFor { !second.showKeyRestoreRequired.value }
        assertEquals(history.map { it.content }, second._messages.value[7L]?.map { it.content })

        // Five wrong PINs lock it; the recovery code still opens it and sets a new PIN.
        val third = device("ann@example.com")
        runBlocking {
            // After the earlier correct restore the count is back to 4; three more wrong PINs make
            // four, and the fifth locks the backup.
            assertEquals(4, third.restoreMessageBackup("000000").remainingAttempts)
            repeat(3) { third.restoreMessageBackup("000000") }
            assertTrue(third.restoreMessageBackup("000000").pinLocked)
            // While it is locked, even the right PIN is refused.
            assertTrue(third.restoreMessageBackup("123456").pinLocked)
            // The recovery code is accepted in lower case, sets the new PIN and restores both
            // messages.
            val r = third.restoreMessageBackup(pin = "654321", recovery = code.lowercase())
            assertTrue(r.ok)
            assertEquals(2, r.restoredMessages)
            assertTrue(third.restoreMessageBackup("654321").ok)
            assertFalse(third.restoreMessageBackup(recovery = "AAAA-BBBB").ok)
        }
    }

    @Test
    fun totpSetUpMakesTheNextLoginAskForTheCodeAndCanBeTurnedOff() {
        val ann = device("ann@example.com")
        // As the security page holds it: in a scrolling column.
        show { Column(Modifier.verticalScroll(rememberScrollState())) { TwoFactorSection(ann) } }
        click(t("twoFactor.setupCta"))
        // The otpauth URI appears once the server has issued a secret.
        waitFor { texts().any { it.startsWith("otpauth://") } }
        assertTrue(compose.onAllNodes(hasContentDescription(t("twoFactor.qrContentDesc"))).fetchSemanticsNodes().isNotEmpty())
        // The secret is the URI's secret parameter: the text after "secret=" up to the next '&'.
        val secret = texts().first { it.startsWith("otpauth://") }.substringAfter("secret=").substringBefore('&')
        // The server computes the current code from the secret.
        field().performTextReplacement(users.server.totpCode(secret))
        // Inside a scrolling column the confirm button may be off screen, so it is scrolled into
        // view before the click.
        compose.onNodeWithText(t("twoFactor.confirmCta")).performScrollTo().performClick()
        waitFor { shown(t("twoFactor.statusEnabled")) }

        val api = HermesApi(users.base)
        val login = runBlocking { api.testLogin("ann@example.com") }.getOrThrow()
        // With TOTP on, the login returns a challenge instead of a session; the challenge and a
        // code then yield an access token.
        assertEquals(listOf("totp"), login.requiredFactors)
        assertTrue(runBlocking { api.verifyTOTPLogin(login.challengeToken, users.server.totpCode(secret)) }.getOrThrow().accessToken.isNotEmpty())

        click(t("twoFactor.disableCta"))
        // Turning TOTP off needs a current code too.
        field().performTextReplacement(users.server.totpCode(secret))
        click(t("twoFactor.disableConfirm"))
        waitFor { shown(t("twoFactor.statusDisabled")) }
    }

    @Test
    fun signingOutHereEndsTheSessionWithoutTheExpiredMessage() {
        val ann = device("ann@example.com")
        val said = ann.transientMessages()
        // Waits until the server has this device's socket; conns is read under the server's lock
        // because other threads change it.
        waitFor { synchronized(users.server.lock) { users.server.conns.any { it.deviceId == ann.deviceId } } }
        // The server's session_revoked (reason "logout") reaches the socket before the page's logout() runs.
        runBlocking { ann.api.logout() }.getOrThrow()
        // A null auth context means the session has ended on this device.
        waitFor { ann.e2eeAuthSlot.value.context == null }
        assertEquals(emptyList<String>(), said.toList())
    }

    @Test
    fun signingOutAllHereShowsTheExpiredMessageOnlyOnTheOtherDevice() {
        // Each device is signed in from its own ANDROID_ID, so the server counts two devices.
        val (here, there) = listOf("phone-1", "phone-2").map { phone(it); device("ann@example.com") }
        val said = listOf(here, there).map { it.transientMessages() }
        waitFor { synchronized(users.server.lock) { listOf(here, there).all { s -> users.server.conns.any { it.deviceId == s.deviceId } } } }
        show { DevicesScreen(here, {}) {} }
        click(t("devices.logoutAll"))
        click(t("devices.logoutAllConfirm"))
        // Waits both for this device to sign out and for the other to show its message.
        waitFor { here.e2eeAuthSlot.value.context == null && said[1].isNotEmpty() }
        // The device that signed out shows nothing, and the other shows only the session-expired
        // text.
        assertEquals(emptyList<String>() to listOf(t("errorText.sessionExpired")), said[0].toList() to said[1].toList())
    }

    @Test
    fun aSecondDeviceIsListedAndSignedOutThenAllAre() {
        // Each phone has its own ANDROID_ID: signing in again on the first one keeps its one device.
        phone("phone-1")
        val first = users.signIn("ann@example.com", device("ann@example.com"))
        phone("phone-2")
        val second = device("ann@example.com")
        var loggedOut = false
        show { DevicesScreen(first, {}) { loggedOut = true } }
        // Both devices run on this host, so both rows show the same device name; the wait ends
        // when two rows are listed.
        waitFor { compose.onAllNodes(hasText(platformDeviceName())).fetchSemanticsNodes().size == 2 }
        // The row index is taken from the AppState's device list and used as the position among
        // the rows on screen.
        val row = first.devices.value.indexOfFirst { it.deviceId == second.deviceId.toString() }
        compose.onAllNodes(hasText(platformDeviceName()))[row].performClick()
        click(t("devices.logout"))
        waitFor { first.devices.value.size == 1 }
        // The removed device's token is rejected by the server.
        assertTrue(runBlocking { second.api.getMe() }.isFailure)
        waitFor { second.e2eeAuthSlot.value.context == null }

        click(t("devices.logoutAll"))
        click(t("devices.logoutAllConfirm"))
        // Signing out all devices calls the screen's logout callback and clears this device's
        // session.
        waitFor { loggedOut && first.e2eeAuthSlot.value.context == null }
    }

    @Test
    fun languageSwitchChangesTheTextsAndIsKept() {
        val ann = device("ann@example.com")
        show { AppearanceScreen(ann) {} }
        // Before the switch, the page shows the ZH_CN title.
        assertTrue(shown(I18n.get("appearance.title", Lang.ZH_CN)))
        click(Lang.EN.display)
        waitFor { shown("Appearance") }
        assertFalse(shown(I18n.get("appearance.title", Lang.ZH_CN)))
        I18n.setLang(Lang.ZH_TW)
        users.restored()
        // The language is set to ZH_TW only in memory; restoring the session brings back the saved
        // EN choice.
        waitFor { I18n.current.value == Lang.EN }
    }

    @Test
    fun wsLogSendsAHeartbeatAndShowsTheAnswer() {
        val ann = device("ann@example.com")
        show { WsLogScreen(ann) }
        waitFor { shown(t("wsLog.connected")) }
        click("heartbeat")
        click(t("wsLog.sendButton"))
        // The log echoes each outgoing frame as JSON prefixed with [OUT].
        waitFor { texts().any { it == """[OUT] {"type":"heartbeat"}""" } }
        waitFor { texts().any { it.contains("heartbeat_ack") } }
    }

    @Test
    fun keysBackedUpWithAPasswordMoveToANewDeviceOnlyWithIt() {
        val first = device("ann@example.com")
        // The second element of loadIdentity's pair holds the identity bytes that the other checks
        // compare against.
        val identity = runBlocking { first.e2eeAuthSlot.value.context!!.let { E2EEManagerRegistry(SessionStore()).get(it.userId, it.deviceId) }.loadIdentity()!!.second }
        var who by mutableStateOf(first)
        var mode by mutableStateOf<KeyBackupMode?>(KeyBackupMode.BACKUP)
        // The dialog is shown while mode is non-null, and dismissing it sets mode to null.
        show { mode?.let { KeyBackupDialog(who, it) { mode = null } } }
        field().performTextReplacement("correct horse")
        click(t("keyBackup.backup"))
        waitFor { shown(t("keyBackup.backedUp")) }
        click(t("common.confirm"))
        waitFor { !shown(t("keyBackup.backedUp")) }

        // A new phone: no keys on it (this host's devices share one store).
        runBlocking { SessionStore().clearSecureByPrefix("e2ee_") }
        val second = device("ann@example.com")
        who = second
        mode = KeyBackupMode.RESTORE
        field().performTextReplacement("wrong horse")
        click(t("msgBackup.restore"))
        // A wrong password does not restore the keys.
        waitFor { shown(t("keyBackup.restoreFailed")) }
        field().performTextReplacement("correct horse")
        click(t("msgBackup.restore"))
        waitFor { shown(t("keyBackup.restored")) }
        // Others see the restored identity for the new device.
        val ctx = second.e2eeAuthSlot.value.context!!
        val back = runBlocking { E2EEManagerRegistry(SessionStore()).get(ctx.userId, ctx.deviceId).loadIdentity()!!.second }
        // The restored identity matches the first device's byte for byte.
        assertTrue(identity.contentEquals(back))
        val published = runBlocking { first.api.getKeyBundles(ctx.userId) }.getOrThrow().devices.single { it.deviceId == ctx.deviceId.toString() }
        // The server publishes the restored identity for the new device, base64-encoded.
        assertEquals(identity.encodeBase64(), published.identityKey!!.publicKey)
    }

    @Test
    fun passkeyIsRegisteredListedAndRemoved() {
        val ann = device("ann@example.com")
        show { PasskeySection(ann) }
        waitFor { shown(t("passkey.empty")) }
        click(t("passkey.addButton"))
        field().performTextReplacement("my phone")
        click(t("passkey.nextButton"))
        // The row (with its delete button) shows once registered; the name field shows "my phone" before.
        val delete = hasContentDescription(t("passkey.deleteButton"))
        waitFor { compose.onAllNodes(delete).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(shown("my phone"))
        // The server holds one passkey after registration and none after the delete.
        assertEquals(1, runBlocking { ann.api.getPasskeys() }.getOrThrow().size)
        compose.onNode(delete).performClick()
        waitFor { shown(t("passkey.empty")) }
        assertTrue(runBlocking { ann.api.getPasskeys() }.getOrThrow().isEmpty())
    }
}
