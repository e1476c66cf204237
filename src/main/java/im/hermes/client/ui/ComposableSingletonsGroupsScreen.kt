package im.hermes.client.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

/**
 * Every lambda here captures nothing, so one instance serves all compositions. Content that needs
 * screen state or callbacks cannot be moved into this object.
 */
internal object ComposableSingletonsGroupsScreenKt {
    internal val lambda_441950166: @Composable () -> Unit = {
        Text(tr("groups.title"), fontWeight = FontWeight.SemiBold)
    }

    /**
     * This action shows only an icon, so its content description is the label that accessibility
     * services announce.
     */
    internal val lambda_934092776: @Composable () -> Unit = {
        Icon(Icons.Filled.Link, contentDescription = tr("groups.joinByLink"))
    }

    internal val lambda_1865146721: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = tr("groups.createGroup"))
    }

    /**
     * The RowScope receiver lets this fill a button's content slot directly. lambda_930489855
     * shows the same text but is a separate instance, so editing one label leaves the other
     * unchanged.
     */
    internal val lambda_1242948298: @Composable RowScope.() -> Unit = {
        Text(tr("groups.cancelButton"))
    }

    internal val lambda_939987739: @Composable () -> Unit = {
        Text(tr("groups.createDialogTitle"))
    }

    internal val lambda_1428035980: @Composable () -> Unit = {
        Text(tr("groups.nameLabel"))
    }

    internal val lambda_1638781859: @Composable () -> Unit = {
        Text(tr("groups.descriptionLabel"))
    }

    internal val lambda_930489855: @Composable RowScope.() -> Unit = {
        Text(tr("groups.cancelButton"))
    }

    internal val lambda_1506986332: @Composable () -> Unit = {
        Text(tr("groups.joinByLink"))
    }

    internal val lambda_644061995: @Composable () -> Unit = {
        Text(tr("groups.inviteLinkLabel"))
    }

    // Placeholder avatar for a group row.
    internal val lambda_750135934: @Composable () -> Unit = {
        AvatarFallbackBubble(44.dp, icon = Icons.Filled.Group)
    }

    // Content of the empty-state hero card.
    internal val lambda_991815905: @Composable ColumnScope.() -> Unit = {
        AvatarFallbackBubble(64.dp, icon = Icons.Filled.Group)
        Spacer(Modifier.height(4.dp))
        Text(
            tr("groups.emptyTitle"),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            tr("groups.emptyHint"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
