package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import im.hermes.client.i18n.tr

// Shared, non-capturing composable lambdas of the scheduled messages screen.
internal object ComposableSingletonsScheduledMessagesScreenKt {
  // Top bar title.
  internal val scheduledTitle: @Composable () -> Unit = {
    Text(
        text = tr("scheduled.title"),
        fontWeight = FontWeight.SemiBold,
    )
  }

  // Top bar back icon.
  internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = tr("common.back"),
    )
  }

  // Label of the cancel button.
  internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = tr("scheduled.cancel"),
        color = MaterialTheme.colorScheme.error,
    )
  }
}
