package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import im.hermes.client.i18n.tr

/**
 * A Function2 here is a composable that takes no arguments beyond the Composer and the
 * change-flags Int. Function3 adds a RowScope receiver in front of those two.
 */
@Suppress("UNCHECKED_CAST", "unused")
internal object `ComposableSingletons$WsLogScreenKt` {
	val `lambda$1475505033`: Function2<Composer, Int, Unit> =
		composableLambdaInstance(
			1475505033, false,
			@Composable {
				Text(
					tr("wsLog.title")
				)
			}
		) as Function2<Composer, Int, Unit>

	val `lambda$-167119205`: Function2<Composer, Int, Unit> =
		composableLambdaInstance(
			-167119205, false,
			@Composable {
				// The tr text gives screen readers a name for this icon, which has no visible
				// label.
				Icon(Icons.Default.ContentCopy, tr("wsLog.copyAll"))
			}
		) as Function2<Composer, Int, Unit>

	val `lambda$-496496686`: Function2<Composer, Int, Unit> =
		composableLambdaInstance(
			-496496686, false,
			@Composable {
				Icon(Icons.Default.Delete, tr("wsLog.clear"))
			}
		) as Function2<Composer, Int, Unit>

	val `lambda$1510187032`: Function2<Composer, Int, Unit> =
		composableLambdaInstance(
			1510187032, false,
			@Composable {
				Text(
					tr("wsLog.inputPlaceholder")
				)
			}
		) as Function2<Composer, Int, Unit>

	/**
	 * Unlike the other values here, this one needs a RowScope receiver.
	 */
	val `lambda$-1062284913`: Function3<RowScope, Composer, Int, Unit> =
		composableLambdaInstance(
			-1062284913, false,
			@Composable { _: RowScope ->
				Text(
					tr("wsLog.sendButton")
				)
			}
		) as Function3<RowScope, Composer, Int, Unit>
}
