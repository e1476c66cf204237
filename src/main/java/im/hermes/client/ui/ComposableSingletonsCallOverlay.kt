package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import im.hermes.client.i18n.tr

// Shared composable lambdas used by the call overlay dialogs.
internal object ComposableSingletonsCallOverlay {

    // Content of the "got it" text button.
    internal val gotItButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr(key = "callOverlay.gotIt"))
    }

    // Title of the call error dialog.
    internal val callErrorTitle: @Composable () -> Unit = {
        Text(text = tr(key = "callOverlay.callErrorTitle"))
    }

    // Content of the "done" text button.
    internal val doneButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr(key = "callOverlay.done"))
    }

    // Title of the call device dialog.
    internal val callDeviceTitle: @Composable () -> Unit = {
        Text(text = tr(key = "callOverlay.callDevice"))
    }
}
