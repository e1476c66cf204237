/*
 * Holds fixed composable lambdas (icons, labels, spinners and empty slots) that chat screen
 * composables pass as slot content. Each property is built once, when the object is first
 * accessed. None of the bodies does any work at that point. The strings from tr and the colors and
 * typography from MaterialTheme are read only when a lambda is composed, so each call site gets
 * the values current for its own composition.
 */
@file:Suppress("ObjectLiteralToLambda", "unused", "PrivatePropertyName", "UNCHECKED_CAST")
@file:OptIn(ComposeCompilerApi::class)

package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

/** Shared composable lambda instances used by the chat screen. */
internal object ChatScreenComposableSingletons {
  /**
   * None of these bodies capture outside values, so one shared instance serves every call site.
   */
  internal val backIcon : @Composable () -> Unit = {     Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                   contentDescription = tr("chat.back"))     }
  /**
   * Hint text for the in-conversation search field, resolved through the
   * "chat.searchInConversation" key each time it composes.
   */
  internal val conversationSearchPlaceholder : @Composable () -> Unit = {     Text(tr("chat.searchInConversation"))     }
  /**
   * A null contentDescription gives the icon no accessibility label, so screen readers skip it as
   * decorative.
   */
  internal val searchIcon : @Composable () -> Unit = {     Icon(Icons.Filled.Search, contentDescription = null)     }
  /**
   * Unlike the search icon, this one carries a description because it acts as a control that
   * closes search.
   */
  internal val closeSearchIcon : @Composable () -> Unit = {     Icon(Icons.Filled.Close,
                   contentDescription = tr("chat.closeSearch"))     }
  /**
   * The onSurfaceVariant tint gives a muted color instead of the default content color.
   */
  internal val pinnedListIcon : @Composable () -> Unit = {     Icon(
                 Icons.AutoMirrored.Filled.List,
                 contentDescription = tr("chat.pinnedList"),
                 tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  /**
   * This uses the same key and glyph as pinnedListUnpinIcon, but it is tinted; pinnedListUnpinIcon
   * keeps the surrounding content color.
   */
  internal val unpinIcon : @Composable () -> Unit = {     Icon(
                 Icons.Filled.Close,
                 contentDescription = tr("chat.unpin"),
                 tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  /**
   * Button content slots receive a RowScope receiver, so this lambda is typed RowScope.() -> Unit
   * and ignores the scope.
   */
  internal val confirmButtonText : @Composable RowScope.() -> Unit = { Text(tr("common.confirm")) }
  /**
   * This cancel label uses "common.cancel", while scheduleCancelButtonText and cancelButtonText
   * use "chat.cancel". Changing one key leaves the others unaffected.
   */
  internal val unpinCancelButtonText : @Composable RowScope.() -> Unit = { Text(tr("common.cancel")) }
  /**
   * Title slot text for the unpin confirmation, which shares the "chat.unpin" key with the unpin
   * icons.
   */
  internal val unpinConfirmTitle : @Composable () -> Unit = {     Text(tr("chat.unpin"))     }
  internal val unpinConfirmBody : @Composable () -> Unit = {     Text(tr("chat.unpinConfirmBody"))     }
  /**
   * Icons.Default is an alias for Icons.Filled, so this draws the same Close glyph as the other
   * close icons.
   */
  internal val cancelReplyIcon : @Composable () -> Unit = {     Icon(
             Icons.Default.Close,
             contentDescription = tr("chat.cancelReply"),
             tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  /**
   * This is identical to cancelReplyIcon except for the description key.
   */
  internal val cancelEditIcon : @Composable () -> Unit = {     Icon(
             Icons.Default.Close,
             contentDescription = tr("chat.cancelEdit"),
             tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  /**
   * The row fills the available width and centers its content both ways, with 14dp of vertical
   * padding around it.
   */
  internal val voiceMessageRow : @Composable () -> Unit = {     Row(
             modifier = Modifier
               .fillMaxWidth()
               .padding(vertical = 14.dp),
             horizontalArrangement = Arrangement.Center,
             verticalAlignment = Alignment.CenterVertically,
           ) {
               // The icon has no description because the label beside it already says the same
               // thing.
               Icon(Icons.Filled.Mic, null, tint = MaterialTheme.colorScheme.primary)
               // This spacer puts an 8dp gap between the icon and the label.
               Spacer(Modifier.width(8.dp))
               Text(tr("chat.voiceMessage"), fontWeight = FontWeight.Medium)
          }      }
  /**
   * The placeholder uses the muted onSurfaceVariant color so it reads as a hint, not as typed
   * text.
   */
  internal val messageInputPlaceholder : @Composable () -> Unit = {     Text(
             tr("chat.inputPlaceholder"),
             color = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  /**
   * This renders nothing. It fills a slot parameter that expects content.
   */
  internal val emptyComposerSlot : @Composable () -> Unit = {  }
  internal val scheduleCancelButtonText : @Composable RowScope.() -> Unit = { Text(tr("chat.cancel")) }
  internal val scheduleSendLabel : @Composable () -> Unit = { Text(tr("chat.scheduleSend")) }
  internal val closeVideoIcon : @Composable () -> Unit = {     Icon(
             imageVector = Icons.Filled.Close,
             contentDescription = tr("common.close"),
             tint = Color.White,
         )     }
  /**
   * A fixed 3dp by 32dp bar in the primary color. Its height is constant and does not stretch with
   * neighboring content.
   */
  internal val accentBar : @Composable () -> Unit = {     Box(
             modifier = Modifier
               .width(3.dp)
               .height(32.dp)
               .background(MaterialTheme.colorScheme.primary),
           )     }
  /**
   * This has no tint argument, so it takes the content color of wherever it is placed.
   */
  internal val pinnedListUnpinIcon : @Composable () -> Unit = {     Icon(Icons.Filled.Close, contentDescription = tr("chat.unpin"))     }
  /**
   * maxLines = 1 cuts a long hint down to a single line.
   */
  internal val forwardSearchPlaceholder : @Composable () -> Unit = {     Text(
             tr("chat.forwardSearchHint"),
             maxLines = 1,
             style = MaterialTheme.typography.bodyMedium,
             )     }
  internal val forwardSearchIcon : @Composable () -> Unit = {     Icon(Icons.Filled.Search, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)     }
  /**
   * Label for the timer option that counts from send; timerFromReadLabel is its counterpart.
   */
  internal val timerFromSendLabel : @Composable () -> Unit = { Text(tr("chat.timerFromSend")) }
  internal val timerFromReadLabel : @Composable () -> Unit = { Text(tr("chat.timerFromRead")) }
  /**
   * Indeterminate spinner at 20dp. smallSpinner and deletingSpinner are the 16dp versions with the
   * same 2dp stroke.
   */
  internal val sendingSpinner : @Composable () -> Unit = {     CircularProgressIndicator(
             Modifier.size(20.dp),
             strokeWidth = 2.dp,
         )     }
  internal val smallSpinner : @Composable () -> Unit = {     CircularProgressIndicator(
             modifier = Modifier.size(16.dp),
             strokeWidth = 2.dp,
         )     }
  /**
   * Empty slot content that renders nothing.
   */
  internal val emptyMessageMenuSlot : @Composable () -> Unit = {  }
  /**
   * The error color marks this as a destructive action, and deleteButtonText does the same.
   * deleteForMeButtonText keeps the default color.
   */
  internal val deleteForEveryoneButtonText : @Composable RowScope.() -> Unit = {     Text(tr("chat.deleteForEveryone"), color = MaterialTheme.colorScheme.error)     }
  internal val deleteButtonText : @Composable RowScope.() -> Unit = {     Text(tr("chat.delete"), color = MaterialTheme.colorScheme.error)     }
  internal val deleteForMeButtonText : @Composable RowScope.() -> Unit = {     Text(tr("chat.deleteForMe"))     }
  internal val cancelButtonText : @Composable RowScope.() -> Unit = { Text(tr("chat.cancel")) }
  /**
   * Title and body of the delete-for-everyone confirmation come from two separate keys.
   */
  internal val deleteForEveryoneConfirmTitle : @Composable () -> Unit = { Text(tr("chat.deleteForEveryoneConfirmTitle")) }
  internal val deleteForEveryoneConfirmBody : @Composable () -> Unit = { Text(tr("chat.deleteForEveryoneConfirmBody")) }
  internal val deletingSpinner : @Composable () -> Unit = {     CircularProgressIndicator(
             modifier = Modifier.size(16.dp),
             strokeWidth = 2.dp,
         )     }
  /**
   * Empty slot content for the delete dialog; it renders nothing.
   */
  internal val emptyDeleteDialogSlot : @Composable () -> Unit = {  }
  /**
   * The white tint is fixed and does not follow the color scheme. It is otherwise identical to
   * closeVideoIcon.
   */
  internal val closeOverlayIcon : @Composable () -> Unit = {     Icon(
             imageVector = Icons.Filled.Close,
             contentDescription = tr("common.close"),
             tint = Color.White,
         )     }
  internal val forwardSendButtonText : @Composable RowScope.() -> Unit = {     Text(tr("chat.send"))     }
}
