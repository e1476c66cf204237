/*
 * Renders one contacts-list row by taking the contact at the given index, building its click,
 * long-press, dismiss, dropdown, remove and favorite callbacks, and passing them to
 * ContactListItem. Each callback is wrapped in remember, so it is rebuilt only when its keys
 * change. dropdownTarget and contactToRemove are state owned by the caller and handed into the
 * actions, and the row counts as selected only while dropdownTarget holds a contact with this
 * row's id.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import im.hermes.client.AppState
import im.hermes.client.model.Contact

import kotlinx.coroutines.CoroutineScope

@Composable
private fun ContactsListItemContent(
    itemScope: LazyItemScope,
    index: Int,
    items: List<Contact>,
    appState: AppState,
    scope: CoroutineScope,
    onOpenChat: (String, String) -> Unit,
    dropdownTarget: MutableState<Contact?>,
    snackbarHostState: SnackbarHostState,
    contactToRemove: MutableState<Contact?>,
) {
    // index must lie within items, or this lookup throws.
    val contact = items[index]
    val httpClient = appState.api.mediaClient
    // The dropdown menu is shown only for the contact it was opened on
    val selected = dropdownTarget.value?.id == contact.id

    // snackbarHostState is not a key, so a different host state is not picked up until scope,
    // contact, appState or onOpenChat changes.
    val onClick = remember(scope, contact, appState, onOpenChat) {
        openChatAction(scope = scope, contact = contact, appState = appState, onOpenChat = onOpenChat, snackbarHostState = snackbarHostState)
    }
    val onLongClick = remember(contact) {
        setDropdownTargetAction(contact = contact, dropdownTarget = dropdownTarget)
    }
    // This has no keys, so it is built once and keeps the first dropdownTarget passed in.
    val onDismiss = remember {
        dismissDropdownAction(dropdownTarget = dropdownTarget)
    }
    val onDropdownSelect = remember(scope, appState, contact) {
        dropdownItemAction(
            scope = scope,
            dropdownTarget = dropdownTarget,
            appState = appState,
            contact = contact,
            snackbarHostState = snackbarHostState,
        )
    }
    val onRemoveRequest = remember(contact) {
        requestRemoveAction(contact = contact, dropdownTarget = dropdownTarget, contactToRemove = contactToRemove)
    }
    val onToggleFavorite = remember(scope, appState, contact) {
        toggleFavoriteAction(scope = scope, appState = appState, contact = contact)
    }

    ContactListItem(
        contact = contact,
        httpClient = httpClient,
        selected = selected,
        onClick = onClick,
        onLongClick = onLongClick,
        onDismiss = onDismiss,
        onDropdownSelect = onDropdownSelect,
        onRemoveRequest = onRemoveRequest,
        onToggleFavorite = onToggleFavorite,
    )
}
