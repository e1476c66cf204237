/*
 * Draws one tile of the frequent-contacts row: a 60dp-wide clickable column with a 56dp avatar
 * circle above a one-line, ellipsized name. The name is the alias, then the profile display name,
 * then "?", and its uppercased first character is the avatar text. A click passes the contact to
 * onClick.
 */
package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import im.hermes.client.model.Contact
import im.hermes.client.ui.theme.avatarColorFor

import io.ktor.client.HttpClient

import kotlin.collections.List

@Composable
private fun FrequentContactItem(
    itemScope: LazyItemScope,
    index: Int,
    items: List<Contact>,
    onClick: (Contact) -> Unit,
    httpClient: HttpClient,
) {
    val contact = items[index]
    // Alias first, then the profile's display name
    val name = contact.alias.ifBlank { contact.profile?.displayName ?: "" }
    // A blank alias and a missing or blank profile name both end up as "?", so the label and the
    // initial are never empty.
    val displayName = name.ifBlank { "?" }
    val initial = displayName.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    Column(
        modifier = Modifier
            .width(60.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable { onClick(contact) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The background color comes from contactId, not from the shown name.
        AvatarCircle(
            text = initial,
            avatarUrl = contact.profile?.avatarUrl ?: "",
            client = httpClient,
            size = 56.dp,
            background = avatarColorFor(contact.contactId),
            contentColor = Color.White,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = displayName,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
