/*
 * Provides the top bar title and back icon for the blocked users screen as reusable composable
 * lambdas.
 */
package im.hermes.client.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import im.hermes.client.i18n.tr

internal object BlockedUsersScreenSingletons {
  internal val blockedUsersTitle: @Composable () -> Unit = { Text(text = tr("blockedUsers.title"), fontWeight = FontWeight.SemiBold) }

  /**
   * This back icon gets a translated description, whereas the sign-in screen's back icon passes
   * null.
   */
  internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("blockedUsers.back")) }
}
