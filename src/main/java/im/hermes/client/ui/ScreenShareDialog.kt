/*
 * Shows a dialog for choosing a screen or window to share and a quality preset, then starts
 * sharing through AppState. The sources are fetched once and split by isWindow into a screens list
 * and a windows list. The selected tab picks which list is drawn through SourceListRow, and
 * clicking a row stores it as the selection. Start is enabled only while a source is selected; it
 * passes that source and the chosen preset's options to appState.startScreenShare and then closes
 * the dialog through onDismiss.
 */
package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Monitor
import androidx.compose.material.icons.filled.Web
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import im.hermes.client.AppState
import im.hermes.client.call.ScreenShareSource
import im.hermes.client.i18n.tr

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenShareDialog(
    appState: AppState,
    onDismiss: () -> Unit
) {
    // An unkeyed remember queries the sources only when the dialog first enters composition, so
    // screens or windows that appear later show up only after the dialog is reopened.
    val sources = remember { appState.listScreenSources() }
    // Keyed on sources, so the split reruns only when that list changes, which here is only on
    // first composition.
    val screens = remember(sources) { sources.filter { !it.isWindow } }
    val windows = remember(sources) { sources.filter { it.isWindow } }
    // 0 means the screens tab and 1 means the windows tab; the tab clicks, the list choice and the
    // empty-state text all compare against these two values.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Null means nothing is picked; the Start button checks this both for its enabled state and in
    // its click guard.
    var selectedSource by remember { mutableStateOf<ScreenShareSource?>(null) }
    var quality by remember { mutableStateOf(QualityPreset.DEFAULT) }
    var qualityExpanded by remember { mutableStateOf(false) }

    // usePlatformDefaultWidth is turned off so that fillMaxWidth(0.75f) sets the dialog width
    // instead of the platform's default width limit.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.fillMaxWidth(0.75f),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),
        title = { Text(tr("screenShare.title")) },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp)
            ) {
                // Tab row
                TabRow(selectedTabIndex = selectedTab) {
                    // Clicking either tab also clears the selection, so Start cannot launch a
                    // source from the tab that is now hidden.
                    Tab(
                        selected = selectedTab == 0,
                        onClick = {
                            selectedTab = 0
                            selectedSource = null
                        },
                        text = { Text(tr("screenShare.tabScreens").replace("{n}", screens.size.toString())) },
                        icon = { Icon(Icons.Filled.Monitor, contentDescription = null) }
                    )
                    Tab(
                        selected = selectedTab == 1,
                        onClick = {
                            selectedTab = 1
                            selectedSource = null
                        },
                        text = { Text(tr("screenShare.tabWindows").replace("{n}", windows.size.toString())) },
                        icon = { Icon(Icons.Filled.Web, contentDescription = null) }
                    )
                }

                Spacer(Modifier.height(12.dp))

                // Source list
                val currentSources = if (selectedTab == 0) screens else windows
                // The empty-state Box takes the same weight as the list would, so the quality row
                // below stays in the same place.
                if (currentSources.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            tr(if (selectedTab == 0) "screenShare.noScreens" else "screenShare.noWindows"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                } else {
                    // weight(1f) lets the list fill whatever height remains inside the 520.dp cap,
                    // leaving room for the divider and the quality row.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // The key joins isWindow and id, so a screen with id 3 gets "false-3". Ids
                        // must be unique within one list, because LazyColumn needs distinct keys.
                        items(
                            currentSources,
                            key = { "${it.isWindow}-${it.id}" }
                        ) { source ->
                            val isSelected = selectedSource?.let {
                                // Selection is matched by id and kind rather than by object
                                // identity, so a row stays highlighted even if it is a different
                                // instance carrying the same fields.
                                it.id == source.id && it.isWindow == source.isWindow
                            } == true
                            SourceListRow(
                                source = source,
                                selected = isSelected,
                                onClick = { selectedSource = source }
                            )
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))
                HorizontalDivider()
                Spacer(Modifier.height(12.dp))

                // Quality row
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Quality dropdown
                    Text(
                        tr("screenShare.qualityLabel"),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.width(8.dp))
                    // Each click toggles the menu, and picking an item or dismissing the menu sets
                    // it back to closed.
                    ExposedDropdownMenuBox(
                        expanded = qualityExpanded,
                        onExpandedChange = { qualityExpanded = !qualityExpanded },
                        modifier = Modifier.weight(1f)
                    ) {
                        // The read-only field only shows the current preset. The
                        // PrimaryNotEditable anchor makes a click on it open the menu rather than
                        // start text editing.
                        OutlinedTextField(
                            value = tr(quality.labelKey),
                            onValueChange = {},
                            readOnly = true,
                            modifier = Modifier
                                .fillMaxWidth()
                                .menuAnchor(MenuAnchorType.PrimaryNotEditable),
                            trailingIcon = { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
                            singleLine = true
                        )
                        ExposedDropdownMenu(
                            expanded = qualityExpanded,
                            onDismissRequest = { qualityExpanded = false }
                        ) {
                            // One item is listed for each preset, in enum declaration order. A
                            // preset with maxWidth 1920, maxHeight 1080 and fps 30 would add the
                            // line "1920×1080 @ 30fps" under its label.
                            QualityPreset.entries.forEach { preset ->
                                DropdownMenuItem(
                                    text = {
                                        Column {
                                            Text(tr(preset.labelKey))
                                            Text(
                                                "${preset.options.maxWidth}×${preset.options.maxHeight} @ ${preset.options.fps}fps",
                                                style = MaterialTheme.typography.bodySmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant
                                            )
                                        }
                                    },
                                    onClick = {
                                        quality = preset
                                        qualityExpanded = false
                                    }
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val src = selectedSource ?: return@Button
                    appState.startScreenShare(src, quality.options)
                    onDismiss()
                },
                enabled = selectedSource != null
            ) {
                // The click handler returns early when nothing is selected, which also covers the
                // disabled state. Otherwise it starts sharing with the preset's options and then
                // closes the dialog.
                Text(tr("screenShare.start"))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel only closes the dialog; nothing is started and no choices are kept.
                Text(tr("screenShare.cancel"))
            }
        }
    )
}

/**
 * Draws one clickable source row whose colors and icon depend on the selection and on isWindow.
 */
@Composable
private fun SourceListRow(
    source: ScreenShareSource,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The icon matches the tab icons: Web for windows and Monitor for screens.
    val icon = if (source.isWindow) Icons.Filled.Web else Icons.Filled.Monitor
    // Container and content colors switch together as matching pairs, so the text stays readable
    // on either background.
    val containerColor = if (selected)
        MaterialTheme.colorScheme.primaryContainer
    else
        MaterialTheme.colorScheme.surfaceVariant
    val contentColor = if (selected)
        MaterialTheme.colorScheme.onPrimaryContainer
    else
        MaterialTheme.colorScheme.onSurfaceVariant

    // clickable is applied to the full-width Surface, so the whole row is the click target and not
    // just the label.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = containerColor
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                icon,
                contentDescription = null,
                tint = contentColor
            )
            Spacer(Modifier.width(12.dp))
            Text(
                source.label,
                color = contentColor,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
