/*
 * Holds prebuilt composable lambdas for the sign-in screen: a back arrow, labels for the sign-in
 * and secondary buttons, and the placeholder and leading icon of the country-code search field.
 * Each lambda is created once as a property, so callers pass the same instance instead of building
 * a new lambda on every recomposition. Button labels take a RowScope receiver so they fit a
 * button's content slot. Every label string comes from a tr key that is looked up when the lambda
 * runs.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import im.hermes.client.i18n.tr

internal object ComposableSingletonsAuthScreenKt {
  /**
   * A null contentDescription marks this arrow as decorative, so accessibility services announce
   * nothing for it.
   */
  internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }

  internal val appleSignInButtonText: @Composable RowScope.() -> Unit = { Text(text = "\uF8FF  ${tr("auth.signInApple")}", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge) }

  internal val googleSignInButtonText: @Composable RowScope.() -> Unit = { Text(text = tr("auth.signInGoogle"), fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge) }

  /**
   * The secondary actions use bodyMedium, one step smaller than the bodyLarge of the two sign-in
   * buttons above.
   */
  internal val resendChangeNumberButtonText: @Composable RowScope.() -> Unit = { Text(text = tr("auth.resendChangeNumber"), fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium) }

  internal val cancelLoginButtonText: @Composable RowScope.() -> Unit = { Text(text = tr("auth.cancelLogin"), fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium) }

  internal val skipForNowButtonText: @Composable RowScope.() -> Unit = { Text(text = tr("auth.skipForNow"), fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium) }

  internal val countryCodeSearchPlaceholder: @Composable () -> Unit = { Text(text = tr("auth.countryCodeSearchHint"), color = MaterialTheme.colorScheme.onSurfaceVariant) }

  internal val countryCodeSearchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant) }
}
