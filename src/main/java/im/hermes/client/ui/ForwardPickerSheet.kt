package im.hermes.client.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import im.hermes.client.model.Conversation

/** Picks the conversations to forward to (channels left out); [onConfirm] gets the chosen ones. */
@Composable
internal fun ForwardPickerSheet(conversations: List<Conversation>, onDismiss: () -> Unit, onConfirm: (List<Conversation>) -> Unit) {
    val parts = ChatScreenComposableSingletons
    val selected = remember { mutableStateMapOf<Long, Boolean>() }
    val shown = conversations.filter { it.type != 3 }
    val row = ForwardPickerItem(shown, selected)
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(Modifier.padding(vertical = 12.dp)) {
                LazyColumn(Modifier.heightIn(max = 400.dp)) { items(shown.size, key = { shown[it].id }) { i -> row(this, i) } }
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = onDismiss, content = parts.cancelButtonText)
                    TextButton(enabled = selected.isNotEmpty(), onClick = { onConfirm(shown.filter { selected.containsKey(it.id) }) }, content = parts.forwardSendButtonText)
                }
            }
        }
    }
}
