package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import im.hermes.client.i18n.tr

internal class LogoutButtonLabel(
    private val busy: Boolean
) : @Composable (RowScope) -> Unit {
    /**
     * The receiver scope is unused; busy only changes the text, never the error colour.
     */
    @Composable
    override operator fun invoke(scope: RowScope) {
        Text(
            if (busy) tr("devices.processing") else tr("devices.logout"),
            color = MaterialTheme.colorScheme.error
        )
    }
}
