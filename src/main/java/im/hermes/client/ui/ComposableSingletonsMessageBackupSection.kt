/*
 * Holds composable lambdas that each draw one styled Text for the message backup section: button
 * labels, dialog titles and a warning line. Each lambda gets its string by passing a key to tr
 * when it runs. It styles the text with a fixed font weight or with MaterialTheme typography and
 * colours. Because the values live in an object, each lambda is built once and the same instance
 * is passed wherever it is used.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import im.hermes.client.i18n.tr

object ComposableSingletonsMessageBackupSection {
    /**
     * The RowScope receiver lets this be passed as button content. It shares its key with
     * restoreConfirmButtonText but uses Medium weight instead of SemiBold, so the two labels
     * render differently.
     */
    internal val restoreButtonText: @Composable() (RowScope.() -> Unit) =
        @Composable
        {
            Text(
                text = tr("msgBackup.restore"),
                fontWeight = FontWeight.Medium,
            )
        }

    internal val overwriteConfirmButtonText: @Composable() (RowScope.() -> Unit) =
        @Composable
        {
            Text(
                text = tr("msgBackup.overwriteConfirm"),
                fontWeight = FontWeight.SemiBold,
            )
        }

    /**
     * Plain Text with the default weight, so it reads lighter than the SemiBold labels in this
     * object.
     */
    internal val cancelButtonText: @Composable() (RowScope.() -> Unit) =
        @Composable
        { Text(tr("common.cancel")) }

    /**
     * It has no receiver, unlike the button labels, so it fits slots that take a plain composable,
     * such as a dialog title.
     */
    internal val overwriteTitle: @Composable() (() -> Unit) =
        @Composable
        {
            Text(
                tr("msgBackup.overwriteTitle"),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
        }

    /**
     * The onSurfaceVariant colour makes the warning read as secondary to the bold title. Colour
     * and type scale come from the MaterialTheme in effect when it composes.
     */
    internal val overwriteWarning: @Composable() (() -> Unit) =
        @Composable
        {
            Text(
                text = tr("msgBackup.overwriteWarn"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }

    internal val savedItButtonText: @Composable() (RowScope.() -> Unit) =
        @Composable
        {
            Text(
                text = tr("msgBackup.savedIt"),
                fontWeight = FontWeight.SemiBold,
            )
        }

    internal val recoveryTitle: @Composable() (() -> Unit) =
        @Composable
        {
            Text(
                text = tr("msgBackup.recoveryTitle"),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }

    internal val copyCodeButtonText: @Composable() (RowScope.() -> Unit) =
        @Composable
        {
            Text(
                text = tr("msgBackup.copyCode"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

    internal val restoreConfirmButtonText: @Composable() (RowScope.() -> Unit) =
        @Composable
        {
            Text(
                text = tr("msgBackup.restore"),
                fontWeight = FontWeight.SemiBold,
            )
        }

    internal val closeButtonText: @Composable() (RowScope.() -> Unit) =
        @Composable
        { Text(tr("common.close")) }

    internal val restoreTitle: @Composable() (() -> Unit) =
        @Composable
        {
            Text(
                tr("msgBackup.restoreTitle"),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
        }
}
