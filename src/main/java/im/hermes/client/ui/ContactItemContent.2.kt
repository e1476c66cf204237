/*
 * Draws one contact row of a lazy list, picked by index, and hands every row callback to
 * ContactListItem. Each callback object is built inside remember, keyed on the values it captures,
 * so it survives recomposition and is rebuilt only when one of those keys changes. All rows share
 * dropdownTarget, a single MutableState holding at most one contact, so at most one row's menu
 * counts as open at a time. contactToRemove is shared too, and it is passed only to the remove
 * request.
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

class ContactItemContent(
    private val items: List<Contact>,
    private val appState: AppState,
    private val scope: CoroutineScope,
    private val onOpenChat: (Contact, Chat?) -> Unit,
    private val dropdownTarget: MutableState<Contact?>,
    private val snackbarHostState: SnackbarHostState,
    private val contactToRemove: MutableState<Contact?>,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val contact = items[index]
        val mediaClient = appState.api.mediaClient
        val dropdownContact = dropdownTarget.value
        // Ids are compared rather than whole objects, so the menu stays open when the row's
        // Contact is replaced by a new instance with the same id.
        val isMenuOpen = dropdownContact?.id == contact.id
        val onMessage = remember(scope, contact, appState, onOpenChat) {
            OpenChatAction(scope, contact, appState, onOpenChat, snackbarHostState)
        }
        val onMenuClick = remember(contact) {
            ContactDropdownToggle(contact, dropdownTarget)
        }
        // No keys are given because the only value it captures is a constructor field, so it is
        // created once for this item's composition.
        val onDismissMenu = remember { DismissDropdownAction(dropdownTarget) }
        val onToggleFollow = remember(scope, appState, contact) {
            ContactMenuAction(scope, dropdownTarget, appState, contact, snackbarHostState)
        }
        val onRequestRemove = remember(contact) {
            RemoveContactRequest(contact, dropdownTarget, contactToRemove)
        }
        // Unlike onMessage, it has no onOpenChat or snackbarHostState among its keys, because it
        // does not capture them.
        val onContactAction = remember(scope, appState, contact) {
            ContactActionHandler(scope, appState, contact)
        }
        ContactListItem(
            contact = contact,
            mediaClient = mediaClient,
            isMenuOpen = isMenuOpen,
            onMessage = onMessage,
            onMenuClick = onMenuClick,
            onDismissMenu = onDismissMenu,
            onToggleFollow = onToggleFollow,
            onRequestRemove = onRequestRemove,
            onContactAction = onContactAction,
        )
    }
}
