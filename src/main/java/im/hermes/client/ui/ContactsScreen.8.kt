/*
 * Builds the empty placeholder for a contacts screen and supplies one-line helpers that read or
 * write Compose state holders. The placeholder centers an icon, a title and a hint, with each
 * fainter than a plain onSurface color. The reader helpers return a State's current value, and the
 * setter helpers replace a MutableState's value. No state is kept inside these helpers; callers
 * own every holder they pass in.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr
import im.hermes.client.model.BlockEntry
import im.hermes.client.model.Contact
import im.hermes.client.model.Group
import im.hermes.client.model.IncomingContact

/**
 * Fills all available space inside 32dp of padding, so its content sits in the middle of whatever
 * area the screen gives it.
 */
@Composable
private fun ContactsEmptyState() {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The null content description marks the icon as decorative, so accessibility services
        // skip it and read only the two texts.
        Icon(
            Icons.Filled.PersonAdd,
            null,
            Modifier.size(64.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
        )
        Spacer(Modifier.height(16.dp))
        // Alpha drops from 0.5 for the title to 0.4 for the hint, so the title stands out more
        // than the hint below it.
        Text(
            tr("contacts.emptyTitle"),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            tr("contacts.emptyHint"),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Assigning value notifies Compose, so any composition that read this holder is scheduled to
 * recompose.
 */
private fun setQueryText15(state: MutableState<String>, s: String) { state.value = s }

/**
 * Called during composition, this read subscribes the caller, so a later change to the list
 * recomposes it.
 */
private fun readContacts23(state: State<List<Contact>>): List<Contact> = state.value

private fun readBlockEntries24(state: State<List<BlockEntry>>): List<BlockEntry> = state.value

private fun readIncomingContacts25(state: State<List<IncomingContact>>): List<IncomingContact> = state.value

private fun readGroups26(state: State<List<Group>>): List<Group> = state.value

private fun setQueryText38(state: MutableState<String>, s: String) { state.value = s }

private fun setFilterText41(state: MutableState<String>, s: String) { state.value = s }

/**
 * The contact parameter is non-null, so this setter can change the selection but never clear it to
 * null.
 */
private fun setSelectedContact47(state: MutableState<Contact?>, contact: Contact) { state.value = contact }

private fun setSelectedContact50(state: MutableState<Contact?>, contact: Contact) { state.value = contact }
