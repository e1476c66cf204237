/*
 * Shows the user's block list and lets each entry be unblocked. The list comes from the shared
 * AppState flow and is loaded once when the screen opens. Display names are fetched one by one
 * into a local cache, and rows show them when available. A second local list tracks which unblock
 * requests are still running, so their buttons stay disabled until the call returns.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.UserProfile

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlockedUsersScreen(appState: AppState, onBack: () -> Unit) {
    val scope    = rememberCoroutineScope()
    val blocks   by appState.blockList.collectAsState()
    // Cache keyed by the numeric form of blockedUserId. It lives only as long as this composable
    // stays in composition, so reopening the screen fetches the profiles again.
    val profiles = remember { mutableStateMapOf<Long, UserProfile>() }
    // Holds the raw string IDs whose unblock call is still running. Because it is snapshot state,
    // adding or removing an ID recomposes the matching row and toggles its button.
    val unblocking = remember { mutableStateListOf<String>() }
    // Starts true so an empty list reads as loading rather than as no blocks until the first
    // loadBlockList call finishes.
    var loading by remember { mutableStateOf(true) }

    // The Unit key runs this only once per entry into composition, not again on recomposition.
    LaunchedEffect(Unit) {
        appState.loadBlockList()
        loading = false
    }
    // Resolve profiles for blocked IDs.
    LaunchedEffect(blocks) {
        // Fetches run one after another in a single coroutine. A new blocks value cancels this
        // loop and restarts it, and IDs already cached are skipped on the rerun.
        for (b in blocks) {
            // IDs that do not parse as a number, or that parse to 0, never get a profile. Failed
            // fetches leave no entry, so those rows fall back to the raw ID.
            val id = b.blockedUserId.toLongOrNull() ?: continue
            if (id == 0L || id in profiles) continue
            appState.api.getPublicProfile(id).onSuccess { profiles[id] = it }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(tr("blockedUsers.title")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Entries already held in blockList from earlier show at once, without waiting for the
            // reload.
            if (loading && blocks.isEmpty()) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            } else if (blocks.isEmpty()) {
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        Icons.Filled.Block,
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        tr("blockedUsers.emptyHint"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                LazyColumn(Modifier.fillMaxSize().padding(top = 6.dp)) {
                    // Keying rows by blockedUserId keeps each row bound to its own entry when
                    // other entries are removed.
                    items(blocks, key = { it.blockedUserId }) { entry ->
                        val profile = entry.blockedUserId.toLongOrNull()?.let { profiles[it] }
                        val busy = entry.blockedUserId in unblocking
                        ListItem(
                            headlineContent = { Text(profile?.displayName ?: entry.blockedUserId) },
                            trailingContent = {
                                TextButton(
                                    enabled = !busy,
                                    onClick = {
                                        unblocking.add(entry.blockedUserId)
                                        scope.launch {
                                            appState.unblockUser(entry.blockedUserId.toLongOrNull() ?: 0L)
                                            // This runs only after unblockUser returns, and that
                                            // call is not wrapped in try/catch here. If the
                                            // coroutine is cancelled, this line is skipped, but
                                            // the remembered list goes away with the screen
                                            // anyway.
                                            unblocking.remove(entry.blockedUserId)
                                        }
                                    }
                                ) { Text(tr("blockedUsers.unblock")) }
                            }
                        )
                    }
                }
            }
        }
    }
}
