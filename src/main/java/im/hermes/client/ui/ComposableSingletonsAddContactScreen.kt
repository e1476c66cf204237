/*
 * Holds the composable lambdas for the add-contact screen: a bold title, a back-arrow icon whose
 * description comes from the "search.close" key, and the hint text for the ID field. Each one is
 * kept in an object field, so callers reuse the same instance.
 */
package im.hermes.client.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import im.hermes.client.i18n.tr

internal object ComposableSingletonsAddContactScreen {
    @JvmField
    internal val addContactTitle: @Composable () -> Unit = @androidx.compose.runtime.Composable {
        androidx.compose.material3.Text(
            text = tr("contacts.addContact"),
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }

    @JvmField
    internal val closeIcon: @Composable () -> Unit = @androidx.compose.runtime.Composable {
        androidx.compose.material3.Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = tr("search.close")
        )
    }

    /**
     * The hint uses onSurfaceVariant so it reads as muted compared with text the user types.
     */
    @JvmField
    internal val idPlaceholder: @Composable () -> Unit = @androidx.compose.runtime.Composable {
        androidx.compose.material3.Text(
            text = tr("addContact.idPlaceholder"),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
