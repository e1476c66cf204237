/*
 * Builds a settings screen where the user picks the language, theme and font scale, clears local
 * cached data after confirming, and sets up or manages a PIN app lock. The current values come
 * from state flows on appState and I18n. Each click calls a setter on appState, and the new value
 * returns through those flows, so the radio rows always show stored state rather than a local
 * copy. Locally remembered flags only decide which dialog is open, what PIN has been typed and
 * whether a cache clear is running.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.Lang
import im.hermes.client.i18n.tr

import kotlinx.coroutines.launch

/**
 * The opt-in is required because TopAppBar is an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppearanceScreen(appState: AppState, onBack: () -> Unit) {
    // collectAsState subscribes to each flow, and every emission recomposes the screen, which
    // moves the radio selection to the newly stored value.
    val themeMode by appState.themeMode.collectAsState()
    val fontScale by appState.fontScale.collectAsState()
    val hasAppLock by appState.hasAppLock.collectAsState()
    val currentLang by I18n.current.collectAsState()
    // These flags use remember, not rememberSaveable, so an open dialog and a partly typed PIN are
    // lost on a configuration change.
    var showPinDialog by remember { mutableStateOf(false) }
    var pinInput by remember { mutableStateOf("") }
    // This scope is tied to the composition and is cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()
    var showClearCacheConfirm by remember { mutableStateOf(false) }
    // While clearing is true, the confirm button is disabled and the cache row ignores taps, so at
    // most one clear runs from this screen at a time.
    var clearing by remember { mutableStateOf(false) }

    // Dismissing this dialog only hides it; a clear that has already been launched keeps running
    // in scope.
    if (showClearCacheConfirm) {
        AlertDialog(
            onDismissRequest = { showClearCacheConfirm = false },
            confirmButton = {
                TextButton(enabled = !clearing, onClick = {
                    clearing = true
                    scope.launch {
                        // clearLocalCache suspends, so the next two lines run only after it
                        // returns, and only then does the dialog close and the button re-enable.
                        appState.clearLocalCache()
                        clearing = false
                        showClearCacheConfirm = false
                    }
                }) { Text(tr("appearance.clearCache.confirm")) }
            },
            dismissButton = {
                TextButton(onClick = { showClearCacheConfirm = false }) { Text(tr("action.cancel")) }
            },
            title = { Text(tr("appearance.clearCache.confirmTitle")) },
            text = { Text(tr("appearance.clearCache.confirmBody")) }
        )
    }

    // The PIN dialog allows only 4 to 12 digits. onValueChange drops any edit that is longer than
    // 12 or contains a non-digit, keeping the previous text: typing "12a" leaves "12". Confirm
    // stays disabled below four characters, and every exit path clears pinInput so a typed PIN
    // does not linger in state.
    if (showPinDialog) {
        AlertDialog(
            onDismissRequest = { showPinDialog = false; pinInput = "" },
            confirmButton = {
                TextButton(enabled = pinInput.length >= 4, onClick = {
                    appState.setAppLockPin(pinInput)
                    showPinDialog = false
                    pinInput = ""
                }) { Text(tr("action.set")) }
            },
            dismissButton = {
                TextButton(onClick = { showPinDialog = false; pinInput = "" }) { Text(tr("action.cancel")) }
            },
            title = { Text(tr("appearance.appLock.pinTitle")) },
            text = {
                OutlinedTextField(
                    value = pinInput,
                    onValueChange = { if (it.length <= 12 && it.all { c -> c.isDigit() }) pinInput = it },
                    label = { Text(tr("appearance.appLock.pin")) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true
                )
            }
        )
    }

    // The first value of each pair is passed to setThemeMode and compared with themeMode by string
    // equality. The second is a translation key that is resolved through tr.
    val themeOptions = listOf(
        "system" to "appearance.theme.system",
        "light" to "appearance.theme.light",
        "dark" to "appearance.theme.dark",
    )
    // The scales are 0.15 apart, and selection below uses a tolerance of 0.01, so at most one row
    // can be selected. A stored value such as 1.07 selects none.
    val fontOptions = listOf(
        0.85f to "appearance.font.small",
        1.0f to "appearance.font.normal",
        1.15f to "appearance.font.large",
        1.30f to "appearance.font.xlarge",
    )
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(tr("appearance.title")) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } }
            )
        }
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            // A small top gap before the first section label.
            Spacer(Modifier.height(4.dp))
            // --- Language ---
            SectionLabel(tr("appearance.language"))
            GroupedCard {
                Column(modifier = Modifier.selectableGroup()) {
                    // Rows appear in Lang.entries order, and a divider goes before every row
                    // except the first, so n languages give n minus 1 dividers.
                    Lang.entries.forEachIndexed { index, lang ->
                        if (index > 0) RowDivider()
                        // The whole row is selectable with the RadioButton role, so a tap anywhere
                        // on it calls setAppLang, and accessibility services read it as one radio
                        // choice within the selectableGroup.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = (currentLang == lang),
                                    onClick = { appState.setAppLang(lang) },
                                    role = Role.RadioButton,
                                )
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onClick is null so the button takes no click of its own; the row's
                            // selectable modifier handles the tap and the button only shows state.
                            RadioButton(selected = (currentLang == lang), onClick = null)
                            Spacer(Modifier.width(12.dp))
                            Text(lang.display, style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
            }
            // --- Theme ---
            SectionLabel(tr("appearance.theme"))
            GroupedCard {
                Column(modifier = Modifier.selectableGroup()) {
                    // Each pair is destructured into the value sent to appState and the key used
                    // for the label.
                    themeOptions.forEachIndexed { index, (value, labelKey) ->
                        if (index > 0) RowDivider()
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = (themeMode == value),
                                    onClick = { appState.setThemeMode(value) },
                                    role = Role.RadioButton,
                                )
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(selected = (themeMode == value), onClick = null)
                            Spacer(Modifier.width(12.dp))
                            Text(tr(labelKey), style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
            }
            // --- Font size ---
            SectionLabel(tr("appearance.fontSize"))
            GroupedCard {
                Column(modifier = Modifier.selectableGroup()) {
                    fontOptions.forEachIndexed { index, (scale, labelKey) ->
                        val selected = kotlin.math.abs(fontScale - scale) < 0.01f
                        if (index > 0) RowDivider()
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = selected,
                                    onClick = { appState.setFontScale(scale) },
                                    role = Role.RadioButton,
                                )
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(selected = selected, onClick = null)
                            Spacer(Modifier.width(12.dp))
                            Text(tr(labelKey), style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
            }
            // A plain caption placed after the font group, in a muted onSurfaceVariant color.
            Text(
                tr("appearance.preview"),
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // --- Local data ---
            SectionLabel(tr("appearance.dataCache"))
            // The tap is ignored while a clear is running, so the confirmation cannot reopen
            // mid-clear.
            GroupedCard {
                NavRow(
                    title = tr("appearance.clearCache"),
                    desc = tr("appearance.clearCache.desc"),
                    onClick = { if (!clearing) showClearCacheConfirm = true },
                )
            }
            // --- App lock ---
            SectionLabel(tr("appearance.appLock"))
            GroupedCard {
                // Which rows show depends on the hasAppLock flow, not on whether the PIN dialog
                // was confirmed.
                if (!hasAppLock) {
                    NavRow(
                        title = tr("appearance.appLock.set"),
                        desc = tr("appearance.appLock.setDesc"),
                        onClick = { showPinDialog = true },
                    )
                } else {
                    NavRow(
                        title = tr("appearance.appLock.lockNow"),
                        onClick = { appState.lockApp() },
                    )
                    // The divider separates the two rows shown when a lock exists.
                    RowDivider()
                    NavRow(
                        title = tr("appearance.appLock.disable"),
                        destructive = true,
                        onClick = { appState.clearAppLock() },
                    )
                }
            }
            // Bottom gap so the last card does not sit against the end of the scroll area.
            Spacer(Modifier.height(24.dp))
        }
    }
}
