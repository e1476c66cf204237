/*
 * Holds fixed composable lambdas that the contacts screen passes into Material 3 slot parameters,
 * such as the search field, the add and remove dialogs, the call icons and the favourite and
 * remove menu entries. Each lambda is created once, when the object is first used, so callers get
 * the same instance on every recomposition. Text comes from tr keys and so follows the app's
 * translations, while most colours read MaterialTheme when drawn.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

/**
 * ContactsScreen.kt — slot builders lambdas (Compose lambda dedup).
 */
@Suppress(
    "RemoveExplicitTypeArguments",
    "UnusedReceiverParameter",
    "RedundantLambdaArrow",
    "MagicNumber",
)
object ContactsScreenSingletons {
  internal val searchPlaceholder: @Composable () -> Unit = @Composable { Text(
      text = tr("contacts.searchPlaceholder"),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
  ) }

  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it; the
   * clear icon below keeps a translated description instead.
   */
  internal val searchIcon: @Composable () -> Unit = @Composable { Icon(
      imageVector = Icons.Filled.Search,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
  ) }

  internal val clearSearchIcon: @Composable () -> Unit = @Composable { Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = tr("contacts.clearSearch"),
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
  ) }

  /**
   * The RowScope receiver matches the content slot type of Material 3 buttons, which lay their
   * content out in a row; the lambda itself ignores the receiver.
   */
  internal val searchCancelButtonText: @Composable RowScope.() -> Unit = @Composable { Text(text = tr("contacts.cancel")) }

  /** Header item for the favourites section. */
  internal val favoritesSectionHeader: @Composable LazyItemScope.() -> Unit = @Composable { ContactSectionHeader("★") }

  internal val addContactCancelButtonText: @Composable RowScope.() -> Unit = @Composable { Text(text = tr("contacts.cancel")) }

  /**
   * This placeholder is a literal rather than a tr key, so it reads the same in every language.
   */
  internal val usernamePlaceholder: @Composable () -> Unit = @Composable { Text(text = "@username") }

  internal val addContactTitle: @Composable () -> Unit = @Composable { Text(text = tr("contacts.addContact")) }

  internal val usernameLabel: @Composable () -> Unit = @Composable { Text(text = tr("contacts.usernameLabel")) }

  internal val removeButtonText: @Composable RowScope.() -> Unit = @Composable { Text(text = tr("contacts.removeButton")) }

  internal val removeCancelButtonText: @Composable RowScope.() -> Unit = @Composable { Text(text = tr("contacts.cancel")) }

  internal val removeContactTitle: @Composable () -> Unit = @Composable { Text(text = tr("contacts.removeContact")) }

  /**
   * Both call icons are fixed at 20 dp instead of the Icon default size, and their descriptions
   * come from chat keys rather than contacts keys.
   */
  internal val voiceCallIcon: @Composable () -> Unit = @Composable { Icon(
      imageVector = Icons.Outlined.Call,
      contentDescription = tr("chat.voiceCall"),
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
  ) }

  internal val videoCallIcon: @Composable () -> Unit = @Composable { Icon(
      imageVector = Icons.Outlined.Videocam,
      contentDescription = tr("chat.videoCall"),
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
  ) }

  internal val unfavoriteLabel: @Composable () -> Unit = @Composable { Text(text = tr("contacts.unfavorite")) }

  /**
   * The outlined star pairs with the unfavourite entry, against the filled star of
   * setFavoriteIcon; with no tint it takes the surrounding content colour.
   */
  internal val unfavoriteIcon: @Composable () -> Unit = @Composable { Icon(
      imageVector = Icons.Outlined.Star,
      contentDescription = null,
  ) }

  internal val setFavoriteLabel: @Composable () -> Unit = @Composable { Text(text = tr("contacts.setFavorite")) }

  /**
   * The tint is a fixed ARGB literal, so this star keeps one colour whatever theme is active.
   */
  internal val setFavoriteIcon: @Composable () -> Unit = @Composable { Icon(
      imageVector = Icons.Filled.Star,
      contentDescription = null,
      tint = Color(0xFFFFB300),
  ) }

  /**
   * The removal label and its icon both use the theme's error colour, so the whole entry is drawn
   * in that colour.
   */
  internal val removeContactLabel: @Composable () -> Unit = @Composable { Text(
      text = tr("contacts.removeContact"),
      color = MaterialTheme.colorScheme.error,
  ) }

  internal val removeContactIcon: @Composable () -> Unit = @Composable { Icon(
      imageVector = Icons.Filled.PersonOff,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.error,
  ) }

  internal val addBackButtonText: @Composable RowScope.() -> Unit = @Composable { Text(text = tr("contacts.addBack")) }

  /**
   * Unlike the other button texts, this one sets the primary colour itself, overriding the content
   * colour the enclosing button supplies.
   */
  internal val unblockButtonText: @Composable RowScope.() -> Unit = @Composable { Text(
      text = tr("contacts.unblock"),
      color = MaterialTheme.colorScheme.primary,
  ) }
}
