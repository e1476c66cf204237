/*
 * Shows the account's logged-in devices, read from AppState's device flow, and loads that list
 * once when the screen first appears. Tapping a row opens a confirmation dialog that logs out that
 * one device through appState.logoutDevice, and the row stays disabled while that call runs. A
 * button under the list opens a second dialog that logs out every device and calls onLogout when
 * it succeeds. Small top-level functions map region codes, login methods and platform strings to
 * localized labels or icons, and cut an ISO timestamp down to its date for the last-active line.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.Device
import kotlinx.coroutines.launch
import kotlin.text.isBlank
import kotlin.text.replace
import kotlin.text.take

// MARK: - 登录设备

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DevicesScreen(
    appState: AppState,
    onBack: () -> Unit,
    onLogout: () -> Unit = {},
) {
    // Coroutines launched from dialog buttons run in this composition-bound scope, so they are
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    val devices by appState.devices.collectAsState()
    val currentDeviceId by appState.currentDeviceId.collectAsState()

    // Holds the ids of devices whose single logout is still running. Several ids can be pending at
    // once. Because it is a snapshot state list, each row's enabled flag recomposes as ids are
    // added or removed.
    val logoutInProgress = remember { mutableStateListOf<String>() }
    // Starts true so the spinner can show before the first load finishes. It turns false only
    // after loadDevices returns.
    var isLoading by remember { mutableStateOf(true) }
    // A non-null value means the single-device dialog is open. Dismiss, cancel and confirm all set
    // it back to null.
    var selectedDevice by remember { mutableStateOf<Device?>(null) }
    var showLogoutAllDialog by remember { mutableStateOf(false) }
    // True while the logout-all request runs. It disables the bottom button and both dialog
    // buttons, and it blocks dismissing the dialog from outside.
    var loggingOutAll by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    // The Unit key runs the load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        appState.loadDevices()
        isLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(tr("devices.title")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
        ) {
            // Branch order matters. The spinner shows only while loading with no devices at all.
            // Devices already in the flow are listed at once even while a reload runs. An empty
            // list after loading shows the hint.
            when {
                isLoading && devices.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
                devices.isEmpty() -> {
                    Text(
                        tr("devices.emptyHint"),
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 6.dp),
                    ) {
                        // Keying by deviceId keeps each row's state attached to its device when
                        // the list reorders or loses an entry. A row is disabled while its id is
                        // in logoutInProgress, so it cannot open a second dialog for the same
                        // device.
                        items(devices, key = { it.deviceId }) { device ->
                            TextButton(
                                onClick = { selectedDevice = device },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 0.dp),
                                enabled = device.deviceId !in logoutInProgress,
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.padding(horizontal = 16.dp),
                                ) {
                                    // The icon is chosen from deviceType, while the uppercased
                                    // platform string is the text shown below the name.
                                    Icon(
                                        imageVector = platformIcon(device.deviceType),
                                        contentDescription = null,
                                        tint = MaterialTheme.colorScheme.primary,
                                        modifier = Modifier.size(28.dp),
                                    )
                                    Spacer(modifier = Modifier.width(12.dp))
                                    Column(modifier = Modifier.weight(1f)) {
                                        // A blank name falls back to the localized unnamed label.
                                        // The logout dialog body uses the same fallback.
                                        Text(
                                            device.deviceName.ifBlank { tr("devices.unnamedDevice") },
                                            style = MaterialTheme.typography.bodyLarge,
                                            color = MaterialTheme.colorScheme.onSurface,
                                        )
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Text(
                                                device.platform.uppercase(),
                                                style = MaterialTheme.typography.bodySmall,
                                                color = MaterialTheme.colorScheme.primary,
                                            )
                                            Spacer(modifier = Modifier.width(6.dp))
                                            // This is an empty string when the timestamp is blank
                                            // or malformed, so the row may show only the platform.
                                            Text(
                                                formatLastActive(device.lastActiveAt),
                                                style = MaterialTheme.typography.bodySmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        // A single trailing item keeps the logout-all controls scrolling with the
                        // rows. It sits in the non-empty branch, so it is hidden when there are no
                        // devices.
                        item {
                            Spacer(modifier = Modifier.height(28.dp))
                            OutlinedButton(
                                onClick = { showLogoutAllDialog = true },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = MaterialTheme.colorScheme.error,
                                ),
                                enabled = !loggingOutAll,
                            ) {
                                Text(tr("devices.logoutAll"))
                            }
                            Text(
                                tr("devices.logoutAllHint"),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 10.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                    }
                }
            }
        }
    }

    // Confirmation dialog for logging out all devices
    if (showLogoutAllDialog) {
        // The dialog stays open while the request runs, and onDismissRequest does nothing while
        // loggingOutAll is true.
        AlertDialog(
            onDismissRequest = {
                if (!loggingOutAll) {
                    showLogoutAllDialog = false
                }
            },
            title = { Text(tr("devices.logoutAllTitle")) },
            text = { Text(tr("devices.logoutAllDialogBody")) },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The flag is set before the suspending call so every control disables
                            // immediately, and finally clears it after success or failure. On
                            // success the dialog closes before onLogout runs. On an exception the
                            // dialog stays open and a snackbar shows. showSnackbar suspends until
                            // the snackbar goes away, so the buttons stay disabled until then.
                            loggingOutAll = true
                            try {
                                appState.logoutAllDevices()
                                showLogoutAllDialog = false
                                onLogout()
                            } catch (e: Exception) {
                                snackbarHostState.showSnackbar(I18n.get("devices.logoutAllFailed"))
                            } finally {
                                loggingOutAll = false
                            }
                        }
                    },
                    enabled = !loggingOutAll,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                ) { Text(tr("devices.logoutAllConfirm")) }
            },
            dismissButton = {
                TextButton(
                    onClick = { showLogoutAllDialog = false },
                    enabled = !loggingOutAll,
                ) {
                    Text(tr("devices.cancel"))
                }
            },
        )
    }

    // Logout confirmation dialog for individual device
    selectedDevice?.let { device ->
        AlertDialog(
            onDismissRequest = { selectedDevice = null },
            title = { Text(tr("devices.logoutTitle")) },
            text = {
                Text(
                    tr("devices.logoutDialogBody").replace(
                        "{n}",
                        device.deviceName.ifBlank { tr("devices.unnamedDevice") },
                    ),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        selectedDevice = null
                        logoutInProgress.add(device.deviceId)
                        scope.launch {
                            // The dialog was already closed and the id marked before launch, so
                            // the row greys out at once. The id is removed before the snackbar
                            // shows, so the row re-enables without waiting for the snackbar to go
                            // away. Both steps run only after logoutDevice returns normally.
                            appState.logoutDevice(device.deviceId)
                            logoutInProgress.remove(device.deviceId)
                            snackbarHostState.showSnackbar(I18n.get("devices.logoutDone"))
                        }
                    },
                ) { Text(tr("devices.logout")) }
            },
            dismissButton = {
                TextButton(onClick = { selectedDevice = null }) { Text(tr("devices.cancel")) }
            },
        )
    }
}

/**
 * Matching ignores case, and both "UK" and "GB" map to region.GB. Any other code comes back
 * uppercased, for example "fr" becomes "FR".
 */
internal fun regionLabel(code: String): String = when (code.uppercase()) {
    "CN" -> I18n.get("region.CN")
    "TW" -> I18n.get("region.TW")
    "HK" -> I18n.get("region.HK")
    "MO" -> I18n.get("region.MO")
    "US" -> I18n.get("region.US")
    "UK", "GB" -> I18n.get("region.GB")
    "JP" -> I18n.get("region.JP")
    "KR" -> I18n.get("region.KR")
    "SG" -> I18n.get("region.SG")
    "MY" -> I18n.get("region.MY")
    else -> code.uppercase()
}

/**
 * Matching is on the lowercased value, but unknown methods come back unchanged in their original
 * case, for example "SSO" stays "SSO".
 */
internal fun loginMethodLabel(m: String): String {
    return when (m.lowercase()) {
        "test" -> I18n.get("devices.loginTest")
        "email" -> I18n.get("devices.loginEmail")
        "phone" -> I18n.get("devices.loginPhone")
        "oauth" -> I18n.get("devices.loginOauth")
        "2fa" -> I18n.get("devices.login2fa")
        else -> m
    }
}

// MARK: - Helper functions

internal fun platformIcon(platform: String): ImageVector {
    // Matching ignores case, so "iPad" gives Smartphone. Unknown values also give Smartphone, so
    // only "android" and the desktop or web values get a different icon.
    return when (platform.lowercase()) {
        "iphone", "ios", "ipad" -> Icons.Default.Smartphone
        "android" -> Icons.Default.PhoneAndroid
        "mac", "macos", "desktop", "windows", "linux", "web" -> Icons.Default.Computer
        else -> Icons.Default.Smartphone
    }
}

/**
 * Keeps the first ten characters and accepts them only if there are exactly ten and index 4 is a
 * dash, which fits a value starting YYYY-MM-DD. Only the length and that dash are checked. Input
 * shorter than ten characters, such as "20240", yields an empty string.
 */
internal fun formatLastActive(iso: String): String {
    if (iso.isBlank()) return ""
    val date = iso.take(10)
    if (date.length == 10 && date[4] == '-') {
        // The time-of-day part is dropped, and only the date fills the {n} placeholder in the
        // localized template.
        return I18n.get("devices.lastActive").replace("{n}", date)
    }
    return ""
}
