package im.hermes.client.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import im.hermes.client.model.Contact

// Accessors for the screen's remembered state.
private fun ContactsScreenLambda11(state: MutableState<Boolean>): Boolean = state.value
/**
 * Setting value is a snapshot write, so every composable that read this state recomposes.
 */
private fun ContactsScreenLambda12(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda14(state: MutableState<String>): String = state.value
private fun ContactsScreenLambda18(state: MutableState<Boolean>): Boolean = state.value
private fun ContactsScreenLambda19(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda28(state: MutableState<Boolean>): Boolean = state.value
private fun ContactsScreenLambda29(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda31(state: MutableState<Boolean>): Boolean = state.value
/**
 * This setter is internal rather than private, so other files in this module can set this flag.
 */
internal fun ContactsScreenLambda32(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda34(state: MutableState<Boolean>): Boolean = state.value
private fun ContactsScreenLambda35(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda37(state: MutableState<String>): String = state.value
private fun ContactsScreenLambda40(state: MutableState<String>): String = state.value
private fun ContactsScreenLambda43(state: MutableState<Boolean>): Boolean = state.value
internal fun ContactsScreenLambda44(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda46(state: MutableState<Contact?>): Contact? = state.value
/**
 * This getter is internal, so other files in this module can read this Contact state.
 */
internal fun ContactsScreenLambda49(state: MutableState<Contact?>): Contact? = state.value

// Search text field with a clear button shown while the query is not empty.
@Composable
private fun ContactsScreenLambda69Lambda57(
    searchFocusRequester: FocusRequester,
    searchQuery: MutableState<String>
) {
    // The field always shows what searchQuery holds, so a keystroke appears only after
    // onValueChange has passed it on and the state read here changes. Every indicator color is
    // transparent, so only the rounded clip and the surfaceVariant fill mark the field.
    TextField(
        value = ContactsScreenLambda14(searchQuery),
        onValueChange = { ContactsScreenLambda15(searchQuery, it) },
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .focusRequester(searchFocusRequester),
        placeholder = { Text("Search") },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            if (ContactsScreenLambda14(searchQuery).isNotEmpty()) {
                // Clearing sends an empty string through the same path as typing. Once the query
                // reads empty, this button is dropped on the next recomposition.
                IconButton(onClick = { ContactsScreenLambda15(searchQuery, "") }) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(20.dp),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
    )
}
