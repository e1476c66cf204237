/*
 * Holds composable lambdas for a search field, a "more" tab title, lazy-list items and decorative
 * icons. Each lambda is built once, when the object is first used, and the same instance is then
 * shared by every caller. Labels come from tr inside each lambda body, so the translated text is
 * looked up each time the lambda composes, not when the object is created.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

@Suppress("FunctionName", "MagicNumber")
object ComposableSingletonsHomeScreen {
    internal val searchFeaturesText: @Composable (() -> Unit) = {
        Text(
            text = tr("home.searchFeatures"),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    /**
     * A null contentDescription makes accessibility services skip this icon. The clear icon below
     * gets a translated label instead.
     */
    internal val searchIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    internal val clearIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.Close,
            contentDescription = tr("home.clear"),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    /**
     * The RowScope receiver means this lambda fits only slots that supply that scope, such as
     * Material3 button content.
     */
    internal val cancelButtonText: @Composable (RowScope.() -> Unit) = {
        Text(tr("home.cancel"))
    }
    internal val tabMoreText: @Composable (() -> Unit) = {
        Text(
            tr("home.tabMore"),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold
        )
    }
    /**
     * The LazyItemScope receiver makes this usable only as the content of a lazy-list item. It
     * draws a full-width column with 32dp of padding on every side and the message centred
     * horizontally.
     */
    internal val noMatchingFeaturesItem: @Composable (LazyItemScope.() -> Unit) = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = tr("home.noMatchingFeatures"),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
    /**
     * The 48dp size overrides the icon's default size. The primary tint sets it apart from the
     * muted onSurfaceVariant icons above.
     */
    internal val accountCircleIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.AccountCircle,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(48.dp)
        )
    }
    /**
     * This header uses 20dp of horizontal padding, while the debug-tools header below uses 16dp.
     */
    internal val settingsSectionHeader: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = tr("home.sectionSettings"),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
        )
    }
    /**
     * The 16dp spacer and the divider come before the label inside one lazy item, so the gap, the
     * line and the header scroll as a single unit.
     */
    internal val debugToolsSectionHeader: @Composable (LazyItemScope.() -> Unit) = {
            Spacer(modifier = Modifier.height(16.dp))
            HorizontalDivider()
            Text(
                text = tr("home.debugTools"),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    /**
     * Tinted with the outline colour and given no content description, so it is drawn as
     * decoration and is not announced.
     */
    internal val chevronRightIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.ChevronRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.outline
        )
    }
}
