/*
 * Supplies the welcome screen's content lambdas: a logo image and a lock-icon info row, both run
 * inside a ColumnScope, and a bold start label run inside a RowScope. Text is looked up through tr
 * each time a slot composes, not when the object is created.
 */
package im.hermes.client.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import brinetia.composeapp.generated.resources.Res
import brinetia.composeapp.generated.resources.splash_icon

import im.hermes.client.i18n.tr

import org.jetbrains.compose.resources.painterResource

/**
 * Each value is a content slot built once and shared.
 */
@Suppress("UNCHECKED_CAST", "unused")
internal object ComposableSingletonsWelcomeScreen {
	/**
	 * The null content description marks the logo as decorative, so accessibility services skip
	 * it.
	 */
	val splashLogo: @Composable ColumnScope.() -> Unit =
			{
				Image(
					painterResource(Res.drawable.splash_icon),
					null,
					modifier = Modifier.size(96.dp)
				)
			}

	/**
	 * Reuses NavRow with localized title and subtitle keys and the lock icon to show a single
	 * information row.
	 */
	val e2eeInfoRow: @Composable ColumnScope.() -> Unit =
			{
				NavRow(
					title = tr("welcome.e2eeTitle"),
					subtitle = tr("welcome.e2eeDesc"),
					icon = Icons.Default.Lock,
					showDivider = false
				)
			}

	/**
	 * fontWeight overrides only the weight of titleMedium and keeps the rest of that style.
	 */
	val startButtonText: @Composable RowScope.() -> Unit =
			{
				Text(
					text = tr("welcome.start"),
					fontWeight = FontWeight.Bold,
					style = MaterialTheme.typography.titleMedium
				)
			}
}
