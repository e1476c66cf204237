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
  internal val `lambda$2066408876` : @Composable () -> Unit = {     Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                   contentDescription = tr("chat.back"))     }
  internal val `lambda$1622303497` : @Composable () -> Unit = {     Text(tr("chat.searchInConversation"))     }
  /**
   * A null contentDescription makes accessibility services skip the icon, so it is treated as
   * decoration.
   */
  internal val `lambda$798492682` : @Composable () -> Unit = {     Icon(Icons.Filled.Search, contentDescription = null)     }
  internal val `lambda$_1945990553` : @Composable () -> Unit = {     Icon(Icons.Filled.Close,
                   contentDescription = tr("chat.closeSearch"))     }
  internal val `lambda$_1831735945` : @Composable () -> Unit = {     Icon(
                 Icons.AutoMirrored.Filled.List,
                 contentDescription = tr("chat.pinnedList"),
                 tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  internal val `lambda$_383638948` : @Composable () -> Unit = {     Icon(
                 Icons.Filled.Close,
                 contentDescription = tr("chat.unpin"),
                 tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  /**
   * Button content slots receive a RowScope receiver, so this lambda is typed RowScope.() -> Unit
   * and ignores the scope.
   */
  internal val `lambda$1082807290` : @Composable RowScope.() -> Unit = { Text(tr("common.confirm")) }
  internal val `lambda$855586300` : @Composable RowScope.() -> Unit = { Text(tr("common.cancel")) }
  internal val `lambda$1784633217` : @Composable () -> Unit = {     Text(tr("chat.unpin"))     }
  internal val `lambda$1671022722` : @Composable () -> Unit = {     Text(tr("chat.unpinConfirmBody"))     }
  internal val `lambda$1515044544` : @Composable () -> Unit = {     Icon(
             Icons.Default.Close,
             contentDescription = tr("chat.cancelReply"),
             tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  internal val `lambda$_1525140735` : @Composable () -> Unit = {     Icon(
             Icons.Default.Close,
             contentDescription = tr("chat.cancelEdit"),
             tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  /**
   * The row spans the full width with 14.dp of vertical padding. Its children are centered on both
   * axes, so the icon, the 8.dp gap and the label stay grouped in the middle.
   */
  internal val `lambda$_612612314` : @Composable () -> Unit = {     Row(
             modifier = Modifier
               .fillMaxWidth()
               .padding(vertical = 14.dp),
             horizontalArrangement = Arrangement.Center,
             verticalAlignment = Alignment.CenterVertically,
           ) {
               // The icon has no description because the label beside it already names the action.
               // A description here would make screen readers announce it twice.
               Icon(Icons.Filled.Mic, null, tint = MaterialTheme.colorScheme.primary)
               Spacer(Modifier.width(8.dp))
               Text(tr("chat.voiceMessage"), fontWeight = FontWeight.Medium)
          }      }
  internal val `lambda$1311088772` : @Composable () -> Unit = {     Text(
             tr("chat.inputPlaceholder"),
             color = MaterialTheme.colorScheme.onSurfaceVariant,
             )     }
  internal val `lambda$798332252` : @Composable () -> Unit = {  }
  internal val `lambda$502527549` : @Composable RowScope.() -> Unit = { Text(tr("chat.cancel")) }
  internal val `lambda$702841816` : @Composable () -> Unit = { Text(tr("chat.scheduleSend")) }
  /**
   * The fixed white tint ignores the color scheme, so the icon looks the same in light and dark
   * themes.
   */
  internal val `lambda$637709915` : @Composable () -> Unit = {     Icon(
             imageVector = Icons.Filled.Close,
             contentDescription = tr("common.close"),
             tint = Color.White,
         )     }
  /**
   * This draws a bar of 3.dp by 32.dp filled with the primary color and has no content. Its height
   * is fixed, so it does not stretch with whatever sits next to it.
   */
  internal val `lambda$_1705985599` : @Composable () -> Unit = {     Box(
             modifier = Modifier
               .width(3.dp)
               .height(32.dp)
               .background(MaterialTheme.colorScheme.primary),
           )     }
  internal val `lambda$225318243` : @Composable () -> Unit = {     Icon(Icons.Filled.Close, contentDescription = tr("chat.unpin"))     }
  /**
   * A single line keeps the hint from wrapping. Longer translations are cut off rather than
   * growing the field.
   */
  internal val `lambda$834010380` : @Composable () -> Unit = {     Text(
             tr("chat.forwardSearchHint"),
             maxLines = 1,
             style = MaterialTheme.typography.bodyMedium,
             )     }
  /**
   * Unlike the search icon above, this one is tinted onSurfaceVariant. It therefore reads as
   * secondary next to the hint text.
   */
  internal val `lambda$1760765133` : @Composable () -> Unit = {     Icon(Icons.Filled.Search, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)     }
  internal val `lambda$1766856505` : @Composable () -> Unit = { Text(tr("chat.timerFromSend")) }
  internal val `lambda$_2018434334` : @Composable () -> Unit = { Text(tr("chat.timerFromRead")) }
  /**
   * The stroke stays at 2.dp while the diameter shrinks to 20.dp, so the ring stays thin relative
   * to its size.
   */
  internal val `lambda$_1716154264` : @Composable () -> Unit = {     CircularProgressIndicator(
             Modifier.size(20.dp),
             strokeWidth = 2.dp,
         )     }
  /**
   * This spinner is 16.dp, smaller than the 20.dp one above, and it uses the same 2.dp stroke.
   */
  internal val `lambda$1812741824` : @Composable () -> Unit = {     CircularProgressIndicator(
             modifier = Modifier.size(16.dp),
             strokeWidth = 2.dp,
         )     }
  internal val `lambda$_1260219107` : @Composable () -> Unit = {  }
  /**
   * The error color marks this as a destructive action. The "delete for me" option below uses the
   * default color.
   */
  internal val `lambda$33024712` : @Composable RowScope.() -> Unit = {     Text(tr("chat.deleteForEveryone"), color = MaterialTheme.colorScheme.error)     }
  internal val `lambda$_1496458401` : @Composable RowScope.() -> Unit = {     Text(tr("chat.delete"), color = MaterialTheme.colorScheme.error)     }
  /**
   * No color is set here, so this option takes the default text color. That sets it apart from the
   * two error-colored delete actions.
   */
  internal val `lambda$_1373767802` : @Composable RowScope.() -> Unit = {     Text(tr("chat.deleteForMe"))     }
  internal val `lambda$1391716381` : @Composable RowScope.() -> Unit = { Text(tr("chat.cancel")) }
  internal val `lambda$_648838500` : @Composable () -> Unit = { Text(tr("chat.deleteForEveryoneConfirmTitle")) }
  internal val `lambda$_1352234757` : @Composable () -> Unit = { Text(tr("chat.deleteForEveryoneConfirmBody")) }
  internal val `lambda$902129630` : @Composable () -> Unit = {     CircularProgressIndicator(
             modifier = Modifier.size(16.dp),
             strokeWidth = 2.dp,
         )     }
  internal val `lambda$1580766306` : @Composable () -> Unit = {  }
  internal val `lambda$390552319` : @Composable () -> Unit = {     Icon(
             imageVector = Icons.Filled.Close,
             contentDescription = tr("common.close"),
             tint = Color.White,
         )     }
  internal val `lambda$1947408372` : @Composable RowScope.() -> Unit = {     Text(tr("chat.send"))     }
}
