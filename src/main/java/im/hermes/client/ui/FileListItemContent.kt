/*
 * Renders one file list row by index. It reads the message there, builds its label and optional
 * size, and passes first and last flags and a jump action to MediaInfoRow.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import im.hermes.client.i18n.tr
import im.hermes.client.model.Message

internal class FileListItemContent(
    private val items: List<Any?>,
    private val messages: SnapshotStateList<Message>,
    private val onJump: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a Message, or this cast throws.
        val message = items[index] as Message
        MediaInfoRow(
            Icons.AutoMirrored.Filled.InsertDriveFile,
            message.fileName.ifBlank { tr("convMedia.unnamedFile") },
            if (message.fileSize > 0L) formatBytesLocal(message.fileSize) else null,
            index == 0,
            index == messages.lastIndex,
            remember(onJump, message) { FileListJumpAction(onJump, message) },
        )
    }
}
