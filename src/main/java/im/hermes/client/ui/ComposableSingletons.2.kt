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
internal object `ComposableSingletons$ChatScreenKt` {
  /**
   * The first argument is the group key that the Compose runtime uses to find this lambda's slot,
   * so each instance here carries a distinct key. Passing false marks the lambda as untracked.
   * That holds because none of these bodies capture outside values, so one shared instance serves
   * every call site.
   */
  internal val `lambda$2066408876` = composableLambdaInstance(2066408876, false) @Composable {     Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                   contentDescription = tr("chat.back"))     } as Function2<Composer, Int, Unit>
  internal val `lambda$1622303497` = composableLambdaInstance(1622303497, false) @Composable {     Text(tr("chat.searchInConversation"))     } as Function2<Composer, Int, Unit>
  /**
   * A null contentDescription makes accessibility services skip the icon, so it is treated as
   * decoration.
   */
  internal val `lambda$798492682` = composableLambdaInstance(798492682, false) @Composable {     Icon(Icons.Filled.Search, contentDescription = null)     } as Function2<Composer, Int, Unit>
  internal val `lambda$_1945990553` = composableLambdaInstance(-1945990553, false) @Composable {     Icon(Icons.Filled.Close,
                   contentDescription = tr("chat.closeSearch"))     } as Function2<Composer, Int, Unit>
  internal val `lambda$_1831735945` = composableLambdaInstance(-1831735945, false) @Composable {     Icon(
                 Icons.AutoMirrored.Filled.List,
                 contentDescription = tr("chat.pinnedList"),
                 tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     } as Function2<Composer, Int, Unit>
  internal val `lambda$_383638948` = composableLambdaInstance(-383638948, false) @Composable {     Icon(
                 Icons.Filled.Close,
                 contentDescription = tr("chat.unpin"),
                 tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     } as Function2<Composer, Int, Unit>
  /**
   * Button content slots receive a RowScope receiver, so this instance is typed Function3 and
   * ignores the scope. Casting it to Function2 would fail where a RowScope content lambda is
   * expected.
   */
  internal val `lambda$1082807290` = composableLambdaInstance(1082807290, false) @Composable { _: RowScope -> Text(tr("common.confirm")) } as Function3<RowScope, Composer, Int, Unit>
  internal val `lambda$855586300` = composableLambdaInstance(855586300, false) @Composable { _: RowScope -> Text(tr("common.cancel")) } as Function3<RowScope, Composer, Int, Unit>
  internal val `lambda$1784633217` = composableLambdaInstance(1784633217, false) @Composable {     Text(tr("chat.unpin"))     } as Function2<Composer, Int, Unit>
  internal val `lambda$1671022722` = composableLambdaInstance(1671022722, false) @Composable {     Text(tr("chat.unpinConfirmBody"))     } as Function2<Composer, Int, Unit>
  internal val `lambda$1515044544` = composableLambdaInstance(1515044544, false) @Composable {     Icon(
             Icons.Default.Close,
             contentDescription = tr("chat.cancelReply"),
             tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     } as Function2<Composer, Int, Unit>
  internal val `lambda$_1525140735` = composableLambdaInstance(-1525140735, false) @Composable {     Icon(
             Icons.Default.Close,
             contentDescription = tr("chat.cancelEdit"),
             tint = MaterialTheme.colorScheme.onSurfaceVariant,
             )     } as Function2<Composer, Int, Unit>
  /**
   * The row spans the full width with 14.dp of vertical padding. Its children are centered on both
   * axes, so the icon, the 8.dp gap and the label stay grouped in the middle.
   */
  internal val `lambda$_612612314` = composableLambdaInstance(-612612314, false) @Composable {     Row(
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
          }      } as Function2<Composer, Int, Unit>
  internal val `lambda$1311088772` = composableLambdaInstance(1311088772, false) @Composable {     Text(
             tr("chat.inputPlaceholder"),
             color = MaterialTheme.colorScheme.onSurfaceVariant,
             )     } as Function2<Composer, Int, Unit>
  internal val `lambda$798332252` = composableLambdaInstance(798332252, false) @Composable {  } as Function2<Composer, Int, Unit>
  internal val `lambda$502527549` = composableLambdaInstance(502527549, false) @Composable { _: RowScope -> Text(tr("chat.cancel")) } as Function3<RowScope, Composer, Int, Unit>
  internal val `lambda$702841816` = composableLambdaInstance(702841816, false) @Composable { Text(tr("chat.scheduleSend")) } as Function2<Composer, Int, Unit>
  /**
   * The fixed white tint ignores the color scheme, so the icon looks the same in light and dark
   * themes.
   */
  internal val `lambda$637709915` = composableLambdaInstance(637709915, false) @Composable {     Icon(
             imageVector = Icons.Filled.Close,
             contentDescription = tr("common.close"),
             tint = Color.White,
         )     } as Function2<Composer, Int, Unit>
  /**
   * This draws a bar of 3.dp by 32.dp filled with the primary color and has no content. Its height
   * is fixed, so it does not stretch with whatever sits next to it.
   */
  internal val `lambda$_1705985599` = composableLambdaInstance(-1705985599, false) @Composable {     Box(
             modifier = Modifier
               .width(3.dp)
               .height(32.dp)
               .background(MaterialTheme.colorScheme.primary),
           )     } as Function2<Composer, Int, Unit>
  internal val `lambda$225318243` = composableLambdaInstance(225318243, false) @Composable {     Icon(Icons.Filled.Close, contentDescription = tr("chat.unpin"))     } as Function2<Composer, Int, Unit>
  /**
   * A single line keeps the hint from wrapping. Longer translations are cut off rather than
   * growing the field.
   */
  internal val `lambda$834010380` = composableLambdaInstance(834010380, false) @Composable {     Text(
             tr("chat.forwardSearchHint"),
             maxLines = 1,
             style = MaterialTheme.typography.bodyMedium,
             )     } as Function2<Composer, Int, Unit>
  /**
   * Unlike the search icon above, this one is tinted onSurfaceVariant. It therefore reads as
   * secondary next to the hint text.
   */
  internal val `lambda$1760765133` = composableLambdaInstance(1760765133, false) @Composable {     Icon(Icons.Filled.Search, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)     } as Function2<Composer, Int, Unit>
  internal val `lambda$1766856505` = composableLambdaInstance(1766856505, false) @Composable { Text(tr("chat.timerFromSend")) } as Function2<Composer, Int, Unit>
  internal val `lambda$_2018434334` = composableLambdaInstance(-2018434334, false) @Composable { Text(tr("chat.timerFromRead")) } as Function2<Composer, Int, Unit>
  /**
   * The stroke stays at 2.dp while the diameter shrinks to 20.dp, so the ring stays thin relative
   * to its size.
   */
  internal val `lambda$_1716154264` = composableLambdaInstance(-1716154264, false) @Composable {     CircularProgressIndicator(
             Modifier.size(20.dp),
             strokeWidth = 2.dp,
         )     } as Function2<Composer, Int, Unit>
  /**
   * This spinner is 16.dp, smaller than the 20.dp one above, and it uses the same 2.dp stroke.
   */
  internal val `lambda$1812741824` = composableLambdaInstance(1812741824, false) @Composable {     CircularProgressIndicator(
             modifier = Modifier.size(16.dp),
             strokeWidth = 2.dp,
         )     } as Function2<Composer, Int, Unit>
  internal val `lambda$_1260219107` = composableLambdaInstance(-1260219107, false) @Composable {  } as Function2<Composer, Int, Unit>
  /**
   * The error color marks this as a destructive action. The "delete for me" option below uses the
   * default color.
   */
  internal val `lambda$33024712` = composableLambdaInstance(33024712, false) @Composable { _: RowScope ->     Text(tr("chat.deleteForEveryone"), color = MaterialTheme.colorScheme.error)     } as Function3<RowScope, Composer, Int, Unit>
  internal val `lambda$_1496458401` = composableLambdaInstance(-1496458401, false) @Composable { _: RowScope ->     Text(tr("chat.delete"), color = MaterialTheme.colorScheme.error)     } as Function3<RowScope, Composer, Int, Unit>
  /**
   * No color is set here, so this option takes the default text color. That sets it apart from the
   * two error-colored delete actions.
   */
  internal val `lambda$_1373767802` = composableLambdaInstance(-1373767802, false) @Composable { _: RowScope ->     Text(tr("chat.deleteForMe"))     } as Function3<RowScope, Composer, Int, Unit>
  internal val `lambda$1391716381` = composableLambdaInstance(1391716381, false) @Composable { _: RowScope -> Text(tr("chat.cancel")) } as Function3<RowScope, Composer, Int, Unit>
  internal val `lambda$_648838500` = composableLambdaInstance(-648838500, false) @Composable { Text(tr("chat.deleteForEveryoneConfirmTitle")) } as Function2<Composer, Int, Unit>
  internal val `lambda$_1352234757` = composableLambdaInstance(-1352234757, false) @Composable { Text(tr("chat.deleteForEveryoneConfirmBody")) } as Function2<Composer, Int, Unit>
  internal val `lambda$902129630` = composableLambdaInstance(902129630, false) @Composable {     CircularProgressIndicator(
             modifier = Modifier.size(16.dp),
             strokeWidth = 2.dp,
         )     } as Function2<Composer, Int, Unit>
  internal val `lambda$1580766306` = composableLambdaInstance(1580766306, false) @Composable {  } as Function2<Composer, Int, Unit>
  internal val `lambda$390552319` = composableLambdaInstance(390552319, false) @Composable {     Icon(
             imageVector = Icons.Filled.Close,
             contentDescription = tr("common.close"),
             tint = Color.White,
         )     } as Function2<Composer, Int, Unit>
  internal val `lambda$1947408372` = composableLambdaInstance(1947408372, false) @Composable { _: RowScope ->     Text(tr("chat.send"))     } as Function3<RowScope, Composer, Int, Unit>
}
