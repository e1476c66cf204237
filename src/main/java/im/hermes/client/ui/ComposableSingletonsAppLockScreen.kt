/*
 * Defines the unlock button's bold titleMedium label once at top level, typed with a RowScope
 * receiver because Material3 buttons take their content as a RowScope lambda.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import im.hermes.client.i18n.tr

internal val appLockUnlockButtonContent: @Composable RowScope.() -> Unit = @Composable { Text(
                text = tr("appLock.unlockButton"),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            ) }
