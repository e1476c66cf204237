/*
 * Renders the contact-list row at a given index, choosing a display label from the contact and
 * passing MemberPickRow a lambda that calls onPick with that contact's id.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import im.hermes.client.model.Contact

import io.ktor.client.HttpClient

// Item content for the contact list: one pick row per contact.
internal class ContactListItemContent(
    private val items: List<Contact>,
    private val httpClient: HttpClient,
    private val onPick: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val contact = items[index]
        // The label falls back from alias to profile display name to "@username"; for example, a
        // blank alias with a null profile gives an empty label.
        MemberPickRow(
            contact.alias
                .ifBlank { contact.profile?.displayName ?: "" }
                .ifBlank { contact.profile?.username?.takeIf { it.isNotBlank() }?.let { "@$it" } ?: "" },
            contact.profile?.username ?: "",
            contact.profile?.avatarUrl ?: "",
            httpClient,
            { onPick(contact.contactId) },
        )
    }
}
