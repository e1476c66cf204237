/*
 * Keeps one composable lambda that passes the VpnKey icon to DialogEmblem, built once and reused
 * by every caller.
 */
package im.hermes.client.ui

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VpnKey

@Suppress("FunctionName", "MagicNumber")
object ComposableSingletonsKeyBackupDialog {
    internal val vpnKeyEmblem: @Composable (() -> Unit) = {
        DialogEmblem(Icons.Filled.VpnKey)
    }
}
