/*
 * The grouped-list pieces the settings-style pages share: a rounded card holding rows, a row with
 * a title, an optional line below it and an optional leading icon, and the hairline between rows.
 */
package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun GroupedCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) { Column(content = content) }
}

/** A hairline between rows; [start] indents it (dp) to line up with the rows' text. */
@Composable
fun RowDivider(start: Int = 0) {
    HorizontalDivider(
        modifier = Modifier.padding(start = start.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}

/**
 * A row of a grouped card. [desc] and [subtitle] are the same second line (callers name it either
 * way); [destructive] draws the title in the error colour; without [onClick] it is not clickable.
 * Pages put RowDivider between rows themselves, so [showDivider] is off unless asked for.
 * [value] stands at the row's end; a clickable row ends in a chevron unless [showChevron] is off.
 */
@Composable
fun NavRow(
    title: String,
    desc: String? = null,
    subtitle: String? = null,
    icon: ImageVector? = null,
    destructive: Boolean = false,
    showDivider: Boolean = false,
    onClick: (() -> Unit)? = null,
    value: String? = null,
    showChevron: Boolean = true,
) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = cs.primary)
            Spacer(Modifier.width(16.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge, color = if (destructive) cs.error else cs.onSurface)
            (desc ?: subtitle)?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        value?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = cs.onSurfaceVariant) }
        if (showChevron && onClick != null) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = cs.onSurfaceVariant)
    }
    if (showDivider) RowDivider(start = if (icon != null) 56 else 16)
}
