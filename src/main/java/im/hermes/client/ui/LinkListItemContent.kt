/*
 * Renders one row of a lazy link list. The message at index i becomes a MediaInfoRow titled with
 * the first URL in its content, or the content itself if none is found. Clicking the row calls
 * onJump with that message.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import im.hermes.client.model.Message

public class LinkListItemContent(
  private val items: List<Message>,
  private val messages: SnapshotStateList<Message>,
  private val onJump: (Message) -> Unit,
) {
  @Composable
  public operator fun invoke(scope: LazyItemScope, i: Int): Unit {
    val message = items[i]
    // Extraction reruns only when the message text changes.
    val url = remember(message.content) { extractFirstUrl(message.content) }
    val IconLink = Icons.Filled.Link
    val linkLabelText = url ?: message.content
    val linkURLText =
      run url@{
            // There is no subtitle when no URL was found or the content is exactly that URL;
            // otherwise the full text sits under the URL.
            if (url == null || message.content == url) return@url null
            message.content
          }
    val isUrlTop = i == 0
    val isUrlBottom = i == messages.lastIndex
    val onMediaJump = remember(onJump, message) { { onJump(message) } }
    MediaInfoRow(
      icon = IconLink,
      title = linkLabelText,
      subtitle = linkURLText,
      first = isUrlTop,
      last = isUrlBottom,
      onClick = onMediaJump,
    )
  }
}
