/*
 * Holds the composable lambdas that build the about screen: a title, a back icon, the hero card
 * body and the main body content. aboutScreenContent takes the caller's inner padding and stacks a
 * top gap, then a HeroCard filled with heroCardContent, then the translated intro and a footer.
 * Each lambda is stored in an object field, so every caller gets the same instance rather than a
 * new one each time.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import im.hermes.client.i18n.tr
import im.hermes.client.platformName

internal object ComposableSingletonsAboutScreen {
    @JvmField
    internal val aboutTitle: @Composable () -> Unit = @androidx.compose.runtime.Composable {
        androidx.compose.material3.Text(
            text = tr("about.title"),
            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
        )
    }

    @JvmField
    internal val backIcon: @Composable () -> Unit = @androidx.compose.runtime.Composable {
        androidx.compose.material3.Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = tr("about.back")
        )
    }

    /**
     * The ColumnScope receiver means this lambda can only run inside a column scope, so the icon
     * box, spacer and two texts stack vertically.
     */
    @JvmField
    internal val heroCardContent: @Composable ColumnScope.() -> Unit =
        @androidx.compose.runtime.Composable {
            // An 88dp rounded square filled with the primary colour, with the icon centred in it.
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(MaterialTheme.colorScheme.primary),
                contentAlignment = Alignment.Center
            ) {
                // Tinted onPrimary so the icon stands out against the primary fill; a null
                // contentDescription marks it as decorative for accessibility services.
                Icon(
                    imageVector = Icons.Filled.Chat,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Sparrow",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineSmall
            )
            // The {version} and {platform} placeholders in the translated template are replaced
            // literally. For example, "v{version} ({platform})" becomes "v1.0.0 (X)" when
            // platformName() returns X. A placeholder missing from a translation is left out, and
            // nothing fails.
            Text(
                text = tr("about.versionInfo").replace("{version}", "1.0.0")
                    .replace("{platform}", platformName()),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }

    /**
     * The padding is applied before fillMaxSize, so the column fills only the area inside the
     * caller's insets.
     */
    @JvmField
    internal val aboutScreenContent: @Composable (PaddingValues) -> Unit =
        @androidx.compose.runtime.Composable { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(16.dp))

                HeroCard(content = heroCardContent)

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = tr("about.intro"),
                    modifier = Modifier.padding(horizontal = 24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(modifier = Modifier.weight(1f))

                Text(
                    text = "© 2026 Sparrow",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
}
