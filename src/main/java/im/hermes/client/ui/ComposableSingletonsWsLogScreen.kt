/*
 * Keeps the log screen's title, placeholder, button label and icon lambdas in one object so each
 * is built once. Every visible label and icon description is fetched through tr at composition
 * time.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import im.hermes.client.i18n.tr

/**
 * The title, icon and label slots of WsLogScreen; the send label takes the RowScope of the button.
 */
internal object ComposableSingletonsWsLogScreen {
	val wsLogTitle: @Composable () -> Unit =
			@Composable {
				Text(
					tr("wsLog.title")
				)
			}

	/**
	 * The tr text is the icon's content description, read by accessibility services rather than
	 * drawn on screen.
	 */
	val copyAllIcon: @Composable () -> Unit =
			@Composable {
				Icon(Icons.Default.ContentCopy, tr("wsLog.copyAll"))
			}

	val clearLogIcon: @Composable () -> Unit =
			@Composable {
				Icon(Icons.Default.Delete, tr("wsLog.clear"))
			}

	val inputPlaceholder: @Composable () -> Unit =
			@Composable {
				Text(
					tr("wsLog.inputPlaceholder")
				)
			}

	val sendButtonText: @Composable RowScope.() -> Unit =
			@Composable {
				Text(
					tr("wsLog.sendButton")
				)
			}
}
