/*
 * Keeps the call screen's fixed composable lambdas in object-level vals, so each one is built once
 * and the same instance is reused on every recomposition. They cover the title header, the
 * empty-list row and the voice and video call icons. All visible text and icon labels come from tr
 * with a "call." key, so they follow the active translations.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

// Shared composable lambdas used by the call screen.
internal object ComposableSingletonsCallScreen {

    // Header with the screen title below the status bar.
    internal val callsTitleHeader: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .statusBarsPadding()
                .padding(horizontal = 16.dp)
                .padding(top = 10.dp, bottom = 8.dp)
        ) {
            // The surface background comes before statusBarsPadding, so its color also fills the
            // area behind the status bar while this title stays below it.
            Text(
                text = tr("call.title"),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
        }
    }

    // Placeholder item shown when the call list is empty.
    internal val callsEmptyItem: @Composable LazyItemScope.() -> Unit = {
        CallsEmptyState()
    }

    /**
     * The translated contentDescription gives screen readers a label for this icon-only voice call
     * marker.
     */
    internal val voiceCallIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Call, contentDescription = tr("call.voiceCall"), tint = MaterialTheme.colorScheme.primary)
    }

    /**
     * This matches the voice icon's primary tint, so the two call types differ only by the
     * Videocam glyph and its label.
     */
    internal val videoCallIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Videocam, contentDescription = tr("call.videoCall"), tint = MaterialTheme.colorScheme.primary)
    }
}
