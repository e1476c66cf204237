/*
 * Shows the announcements list: the screen loads announcements once and then shows a spinner, an
 * empty-state message or a scrolling list of cards. A single nullable state drives the choice:
 * null while the request is pending, then the loaded list. A failed request is turned into an
 * empty list, so failure looks the same as having no announcements. Each card shows an optional
 * pin icon, the title (or a placeholder), the content if there is any, and a short timestamp.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.Announcement

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnnouncementsScreen(appState: AppState, onBack: () -> Unit) {
    // Null means still loading, which is kept distinct from an empty list; remember keeps the
    // value across recompositions.
    var items by remember { mutableStateOf<List<Announcement>?>(null) }
    // The constant key runs this effect once when the screen enters composition, so recompositions
    // never refetch; the coroutine is cancelled if the screen leaves composition.
    LaunchedEffect(Unit) {
        // A failed result falls back to an empty list, so errors show the empty-state message and
        // nothing retries the load.
        items = appState.api.getAnnouncements().getOrDefault(emptyList())
    }
    Scaffold(topBar = { TopAppBar(title = { Text(tr("profile.announcements")) },
        navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } }) }) { p ->
        Box(Modifier.padding(p).fillMaxSize()) {
            // The null branch must come first, because the later branches use items!! and rely on
            // it having been ruled out.
            when {
                items == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // A delegated var cannot be smart-cast, hence the !!, which is reached only when
                // items is non-null.
                items!!.isEmpty() -> Column(
                    Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(Icons.Filled.Campaign, null, modifier = Modifier.size(48.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        tr("announcements.empty"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                else -> LazyColumn(
                    Modifier.fillMaxSize().padding(vertical = 6.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Keying by id keeps each row's identity stable if the list changes;
                    // LazyColumn rejects duplicate keys, so ids must be unique.
                    items(items!!, key = { it.id }) { a ->
                        GroupedCard {
                            Column(Modifier.padding(16.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The icon and its spacer appear only on pinned items, so
                                    // unpinned titles start flush left.
                                    if (a.pinned) {
                                        Icon(Icons.Filled.PushPin, null,
                                            modifier = Modifier.size(16.dp),
                                            tint = MaterialTheme.colorScheme.primary)
                                        Spacer(Modifier.width(6.dp))
                                    }
                                    // A blank title, including one made only of spaces, is
                                    // replaced by the translated placeholder.
                                    Text(
                                        a.title.ifBlank { tr("announcements.untitled") },
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.titleSmall,
                                    )
                                }
                                // Blank content skips both the spacer and the text, so no empty
                                // gap is left under the title.
                                if (a.content.isNotBlank()) {
                                    Spacer(Modifier.height(6.dp))
                                    Text(a.content, style = MaterialTheme.typography.bodyMedium)
                                }
                                // Only the date part of the timestamp is shown
                                a.publishedAt?.takeIf { it.length >= 10 }?.let {
                                    Spacer(Modifier.height(8.dp))
                                    // takeIf above drops null values and strings shorter than 10
                                    // characters, so a 20-character timestamp shows its first 10
                                    // characters and a 7-character one shows no line at all.
                                    Text(
                                        it.take(10),
                                        color = MaterialTheme.colorScheme.outline,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
