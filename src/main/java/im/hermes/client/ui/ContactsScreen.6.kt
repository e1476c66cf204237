package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import im.hermes.client.i18n.tr
import im.hermes.client.model.IncomingContact
import im.hermes.client.model.UserProfile
import im.hermes.client.ui.theme.avatarColorFor
import io.ktor.client.HttpClient

// ---------------------------------------------------------------------------
// Incoming contact row
// ---------------------------------------------------------------------------

@Composable
private fun IncomingContactItem(
    contact: IncomingContact,
    client: HttpClient,
    onViewProfile: () -> Unit,
    onAccept: () -> Unit
) {
    val profile = contact.profile
    // A missing profile, a null name and a blank name all fall back to the localized label with
    // "{n}" replaced by the user id, so the headline is never empty.
    val displayName = profile?.displayName?.ifBlank {
        tr("contacts.userFallback").replace("{n}", contact.userId.toString())
    } ?: tr("contacts.userFallback").replace("{n}", contact.userId.toString())
    // The initial comes from the resolved name, so a fallback label supplies it too. "?" appears
    // only if that text is empty.
    val initial = displayName.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    // Tapping the row opens the profile, while the Accept button handles its own click. The avatar
    // colour is keyed by userId, so it stays the same across renders.
    ListItem(
        headlineContent = { Text(displayName) },
        supportingContent = {
            val username = profile?.username ?: ""
            val label = if (username.isNotBlank()) "@$username" else tr("contacts.incomingSub")
            Text(label, style = MaterialTheme.typography.bodySmall)
        },
        leadingContent = {
            AvatarCircle(
                initial = initial,
                avatarUrl = profile?.avatarUrl,
                client = client,
                backgroundColor = avatarColorFor(contact.userId),
                textColor = Color.White
            )
        },
        trailingContent = {
            TextButton(onClick = onAccept) { Text(tr("contacts.accept")) }
        },
        modifier = Modifier.clickable { onViewProfile() }
    )
}

// ---------------------------------------------------------------------------
// Blocked user row
// ---------------------------------------------------------------------------

@Composable
private fun BlockedUserItem(
    profile: UserProfile,
    client: HttpClient,
    onUnblock: () -> Unit
) {
    // This uses the raw displayName, not the unknown-user label, so an empty name shows "?".
    val initial = profile.displayName.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    // The row is not clickable. Only the Unblock button acts, and the name is dimmed to 60% alpha.
    ListItem(
        headlineContent = {
            Text(
                profile.displayName.ifBlank { tr("contacts.unknownUser") },
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        },
        leadingContent = {
            AvatarCircle(
                initial = initial,
                avatarUrl = profile.avatarUrl,
                client = client,
                backgroundColor = MaterialTheme.colorScheme.surfaceVariant,
                textColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        },
        trailingContent = {
            TextButton(onClick = onUnblock) { Text(tr("contacts.unblock")) }
        }
    )
}
