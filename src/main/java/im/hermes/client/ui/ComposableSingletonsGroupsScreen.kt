/*
 * Keeps the fixed composable pieces of the groups screen as parameterless lambdas in one object.
 * They cover the top bar title and action icons, the titles and field labels of the create-group
 * and join-by-link dialogs, a group row avatar and the empty-state card content. Each text piece
 * passes a key string to tr when it composes. Pieces with a RowScope or ColumnScope receiver need
 * that scope to run, so they fit Row-based slots such as button content or Column-based slots such
 * as a card body.
 */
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
 * Members are vals, so each lambda is created once when the object initializes and every use
 * shares that instance.
 */
internal object ComposableSingletonsGroupsScreenKt {
    /**
     * Only the weight is set here, so size and colour come from whatever text style surrounds the
     * slot.
     */
    internal val groupsTitle: @Composable () -> Unit = {
        Text(tr("groups.title"), fontWeight = FontWeight.SemiBold)
    }

    /**
     * The contentDescription reuses the groups.joinByLink key that joinByLinkTitle shows, so the
     * icon's accessibility text matches the join dialog's title.
     */
    internal val joinByLinkIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Link, contentDescription = tr("groups.joinByLink"))
    }

    internal val createGroupIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = tr("groups.createGroup"))
    }

    /**
     * The RowScope receiver lets this fill a button's content slot directly. joinDialogCancelButtonText
     * shows the same text but is a separate instance, so editing one label leaves the other
     * unchanged.
     */
    internal val createDialogCancelButtonText: @Composable RowScope.() -> Unit = {
        Text(tr("groups.cancelButton"))
    }

    internal val createDialogTitle: @Composable () -> Unit = {
        Text(tr("groups.createDialogTitle"))
    }

    internal val nameLabel: @Composable () -> Unit = {
        Text(tr("groups.nameLabel"))
    }

    internal val descriptionLabel: @Composable () -> Unit = {
        Text(tr("groups.descriptionLabel"))
    }

    internal val joinDialogCancelButtonText: @Composable RowScope.() -> Unit = {
        Text(tr("groups.cancelButton"))
    }

    internal val joinByLinkTitle: @Composable () -> Unit = {
        Text(tr("groups.joinByLink"))
    }

    internal val inviteLinkLabel: @Composable () -> Unit = {
        Text(tr("groups.inviteLinkLabel"))
    }

    // Placeholder avatar for a group row.
    internal val groupAvatarPlaceholder: @Composable () -> Unit = {
        AvatarFallbackBubble(44.dp, icon = Icons.Filled.Group)
    }

    // Content of the empty-state hero card.
    internal val emptyStateContent: @Composable ColumnScope.() -> Unit = {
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
