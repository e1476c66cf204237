/*
 * Keeps the announcements screen's semibold title and back-arrow icon as composable lambdas built
 * once at top level, so the same instances are reused on every recomposition.
 */
package im.hermes.client.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import im.hermes.client.i18n.tr

internal val announcementsTitleContent: @Composable () -> Unit = @Composable { Text(tr("announcements.title"), fontWeight = FontWeight.SemiBold) }

/**
 * The auto-mirrored ArrowBack icon flips direction in right-to-left layouts, and its
 * contentDescription gives screen readers the back label.
 */
internal val announcementsBackIconContent: @Composable () -> Unit = @Composable { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("common.back")) }
