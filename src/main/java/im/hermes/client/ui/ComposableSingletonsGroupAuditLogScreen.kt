/*
 * Holds two fixed composable lambdas for the top bar of the group audit log screen. One is a bold
 * titleLarge title, the other an auto-mirrored back arrow, and each passes its own key string to
 * tr.
 */
package im.hermes.client.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import im.hermes.client.i18n.tr
import androidx.compose.ui.text.font.FontWeight

/**
 * Each member is a val in an object, so its lambda is built once and every caller gets the same
 * instance.
 */
internal object ComposableSingletonsGroupAuditLogScreenKt {
    // Top bar title of the group audit log screen.
    internal val groupAuditTitle: @Composable () -> Unit = {
        Text(
            text = tr("groupAudit.title"),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    // Back navigation icon.
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("groupAudit.back"))
    }
}
