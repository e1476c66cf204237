/*
 * Holds the emblem and title lambdas for the backup restore prompt, built from the shared
 * DialogEmblem and DialogTitle with a restore icon and a translated title.
 */
package im.hermes.client.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restore
import androidx.compose.runtime.Composable

import im.hermes.client.i18n.tr

internal object ComposableSingletonsBackupRestorePromptKt {
  internal val restoreEmblem: @Composable () -> Unit = { DialogEmblem(Icons.Filled.Restore) }

  internal val restoreTitle: @Composable () -> Unit = { DialogTitle(text = tr("msgBackup.restoreTitle")) }
}
