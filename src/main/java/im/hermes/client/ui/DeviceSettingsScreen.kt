package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import im.hermes.client.call.CallEngine
import im.hermes.client.call.DeviceInfo
import im.hermes.client.call.DeviceKind
import im.hermes.client.call.DeviceSettings
import im.hermes.client.call.DeviceSettingsRepository
import im.hermes.client.i18n.tr
import kotlinx.coroutines.launch

/**
 * The microphone, speaker and camera used in calls: each a list of the devices the engine finds
 * (listed again when they change) and "system default"; a choice is saved and applied at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeviceSettingsScreen(engine: CallEngine, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val repository = remember { DeviceSettingsRepository() }
    var settings by remember { mutableStateOf(DeviceSettings.DEFAULT) }
    val tick by engine.deviceChangeTick.collectAsState()
    val devices = remember(tick) { DeviceKind.entries.associateWith { engine.listDevices(it) } }
    LaunchedEffect(Unit) { settings = repository.load() }

    fun choose(kind: DeviceKind, id: String?) {
        settings = when (kind) {
            DeviceKind.AUDIO_INPUT -> settings.copy(audioInputId = id)
            DeviceKind.AUDIO_OUTPUT -> settings.copy(audioOutputId = id)
            DeviceKind.VIDEO_INPUT -> settings.copy(videoInputId = id)
        }
        engine.applyDeviceSettings(settings)
        val saved = settings
        scope.launch { repository.save(saved) }
    }

    Scaffold(
        topBar = { TopAppBar(title = deviceSettingsTitle, navigationIcon = { IconButton(onClick = onBack, content = deviceSettingsBack) }) },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            DeviceKind.entries.forEach { kind ->
                val chosen = when (kind) {
                    DeviceKind.AUDIO_INPUT -> settings.audioInputId
                    DeviceKind.AUDIO_OUTPUT -> settings.audioOutputId
                    DeviceKind.VIDEO_INPUT -> settings.videoInputId
                }
                DevicePicker(kind, devices[kind].orEmpty(), chosen) { choose(kind, it) }
            }
        }
    }
}

@Composable
private fun DevicePicker(kind: DeviceKind, devices: List<DeviceInfo>, chosen: String?, onChoose: (String?) -> Unit) {
    var open by remember { mutableStateOf(false) }
    val title = when (kind) {
        DeviceKind.AUDIO_INPUT -> tr("deviceSettings.audioInput")
        DeviceKind.AUDIO_OUTPUT -> tr("deviceSettings.audioOutput")
        DeviceKind.VIDEO_INPUT -> tr("deviceSettings.videoInput")
    }
    GroupedCard {
        Box {
            Row(
                Modifier.fillMaxWidth().clickable { open = true }.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.bodyLarge)
                    val label = devices.firstOrNull { it.id == chosen }?.label
                    if (label != null) Text(label, style = MaterialTheme.typography.bodySmall) else deviceSettingsSystemDefault()
                }
                deviceSettingsArrowDown()
            }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                DropdownMenuItem(
                    text = deviceSettingsSystemDefault,
                    trailingIcon = if (chosen == null) deviceSettingsPrimaryCheck else null,
                    onClick = { open = false; onChoose(null) },
                )
                if (devices.isEmpty()) DropdownMenuItem(text = deviceSettingsNoDevices, enabled = false, onClick = {})
                devices.forEach { d ->
                    DropdownMenuItem(
                        text = { Text(d.label) },
                        trailingIcon = if (d.id == chosen) deviceSettingsCheckLine else null,
                        onClick = { open = false; onChoose(d.id) },
                    )
                }
            }
        }
    }
}
