/*
 * Checks the translation tables and the lookup helpers. A regex scan of the main Kotlin sources
 * collects every literal key passed to tr, I18n.get, I18n.fmt or I18n[...], and adds keys built
 * from label suffixes. Each JSON catalog must hold all of those keys, with the same placeholder
 * set as the ZH_CN table. The other tests render a Compose Text through tr and switch languages
 * under it, and fill named placeholders with fmt. The current language is global, so reset()
 * restores the default after each test.
 */
package im.hermes.client.i18n

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(AndroidJUnit4::class)
class I18nTest {
    /** The app manifest does not list the ComponentActivity that createComposeRule starts. */
    @get:Rule(order = 0)
    val activity = TestRule { base, _ ->
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Order 0 makes this the outer rule, so the activity is registered before the compose rule
        // at order 1 tries to launch it.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // The registration runs when the rule is applied, so the statement is handed back
        // unchanged.
        base
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @After
    fun reset() = I18n.setLang(Lang.DEFAULT)

    /** Every key the sources look up: literals of tr / I18n.get / I18n.fmt / I18n[...], and those held in label lists. */
    private fun usedKeys(): Set<String> {
        // One alternative matches a call with an optional "key = " or "if (...) " prefix and an
        // optional else branch, and the other matches index access. Keys containing $ are
        // excluded, so interpolated templates are skipped. For tr(if (x) "a.b" else "c.d") it
        // captures "a.b" and "c.d", and the third group stays empty.
        val call = Regex("""(?:\btr|I18n\.get|I18n\.fmt)\((?:key = |if \([^)]*\) )?"([^"$]+)"(?: else "([^"$]+)")?|I18n\["([^"$]+)"]""")
        // The path is relative, so the test must run from the module directory; otherwise the walk
        // finds nothing and the size check below fails.
        val found = File("src/main/java").walk().filter { it.extension == "kt" }
            .flatMap { f -> call.findAll(f.readText()).flatMap { m -> m.groupValues.drop(1).filter(String::isNotEmpty) } }
        // These keys are assembled at runtime from a prefix and a suffix, so the regex cannot see
        // them.
        val labelKeys = listOf("system", "light", "dark").map { "appearance.theme.$it" } +
            listOf("small", "normal", "large", "xlarge").map { "appearance.font.$it" } +
            listOf("Document", "Default", "Motion").map { "screenShare.quality$it" }
        return (found + labelKeys).toSet()
    }

    @Test
    fun everyUsedKeyHasATextInEachLanguageWithTheSamePlaceholders() {
        val keys = usedKeys()
        assertTrue(keys.size > 700) // the scan sees the sources
        val tables = mapOf(Lang.ZH_TW to I18nCatalog.ZH_TW, Lang.ZH_CN to I18nCatalog.ZH_CN, Lang.EN to I18nCatalog.EN)
            .mapValues { Json.decodeFromString<Map<String, String>>(it.value) }
        val holes = Regex("""\{\w+}""")
        for ((lang, table) in tables) {
            assertEquals("$lang lacks", emptySet<String>(), keys - table.keys)
            for (k in keys) {
                // Placeholders are compared as sets against ZH_CN, so their order and any repeats
                // do not matter.
                assertEquals("$lang $k", holes.findAll(tables[Lang.ZH_CN]!![k]!!).map { it.value }.toSet(),
                    holes.findAll(table[k]!!).map { it.value }.toSet())
            }
        }
    }

    @Test
    fun switchingTheLanguageChangesWhatTrReturns() {
        compose.setContent { Text(tr("welcome.start")) }
        compose.onNodeWithText("开始使用").assertExists()
        I18n.setLang(Lang.EN)
        compose.onNodeWithText("Get started").assertExists()
        I18n.setLang(Lang.ZH_TW)
        compose.onNodeWithText("開始使用").assertExists()
        // An unknown key comes back as the key itself.
        assertEquals("no.such.key", I18n["no.such.key"])
    }

    @Test
    fun fmtFillsNamedPlaceholders() {
        I18n.setLang(Lang.EN)
        assertEquals("Group Team created (ID 42)", I18n.fmt("groups.created", "name" to "Team", "id" to 42L))
    }
}
