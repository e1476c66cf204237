/*
 * Draws the entry at a given index of a feature list as a MoreListItem row, then an indented
 * divider.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** See [MoreFeatureItem] — item content of the second list. */
class DebugFeatureItem(
    private val items: List<MoreFeature>,
) {
    @Suppress("ModifierMissing", "Unused")
    @Composable
    operator fun invoke(
        receiver: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or this throws.
        val feature = items[index]
        MoreListItem(feature.icon, feature.label, feature.onClick)
        // Indented 56 dp from the start edge.
        HorizontalDivider(
            modifier = Modifier.padding(start = 56.dp),
        )
    }
}
