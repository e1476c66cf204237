package im.hermes.client.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Renders the resolved preview string for a pinned message in the pinned
 * messages sheet.
 */
internal class PinnedPreviewText(
    private val resolvePreview: ((Long) -> String),
    private val s: Long,
) {
    @Composable
    operator fun invoke() {
        // Recomputed on each recomposition and capped at two lines.
        Text(resolvePreview(s), maxLines = 2)
    }
}
