/*
 * Holds fixed composable lambdas for the presence screen: titles, labels, spacers, dividers,
 * progress bars and an empty-results message. Each one lives in a val inside a nested object, so
 * the same lambda instance is handed out on every use. All text comes from tr with a "presence."
 * key, so it follows the current translation. The receiver type shows where a piece fits: no
 * receiver for plain slots, RowScope for button content, and LazyItemScope for entries of a lazy
 * list.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

/**
 * None of these lambdas reads screen state, which is what lets one shared instance serve every
 * call; a piece that needs state has to be built where it is used.
 */
internal object PresenceComposableSingletons {
    // Static composable pieces shared by the presence screen.
    internal object PresenceScreenKt {
        internal val presenceTitle: @Composable () -> Unit = {
            Text(text = tr("presence.title"))
        }

        internal val backButtonIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("presence.backButton"))
        }

        /**
         * Heading of the single-user query section: 16dp of space above a bold h6 title, then 8dp
         * below it.
         */
        internal val singleQueryTitleItem: @Composable LazyItemScope.() -> Unit = {
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = tr("presence.singleQueryTitle"), style = MaterialTheme.typography.h6,
                fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
        }

        internal val userIdLabel: @Composable () -> Unit = {
            Text(text = tr("presence.userIdLabel"))
        }

        /**
         * The RowScope receiver lets this run as a button's content, which lays its children out
         * in a row.
         */
        internal val queryButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = tr("presence.queryButton"))
        }

        /**
         * Same body as linearProgressBottom: a full-width bar with 4dp of padding above and below.
         */
        internal val linearProgressTop: @Composable LazyItemScope.() -> Unit = {
            LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp))
        }

        internal val spacer8Item: @Composable LazyItemScope.() -> Unit = {
            Spacer(modifier = Modifier.height(8.dp))
        }

        internal val dividerItem: @Composable LazyItemScope.() -> Unit = {
            Divider()
        }

        /**
         * The hint is drawn at 60% of the onSurface alpha, so it reads as secondary to the bold
         * title above it.
         */
        internal val batchQueryHeaderItem: @Composable LazyItemScope.() -> Unit = {
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = tr("presence.batchQueryTitle"), style = MaterialTheme.typography.h6,
                fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = tr("presence.batchQueryHint"), style =
                    MaterialTheme.typography.caption, color = MaterialTheme.colors.onSurface.copy(alpha =
                    0.6f))
            Spacer(modifier = Modifier.height(8.dp))
        }

        internal val batchIdsLabel: @Composable () -> Unit = {
            Text(text = tr("presence.batchIdsLabel"))
        }

        internal val batchQueryButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = tr("presence.batchQueryButton"))
        }

        internal val queryAllContactsLabel: @Composable RowScope.() -> Unit = {
            Text(text = tr("presence.queryAllContacts"))
        }

        internal val linearProgressBottom: @Composable LazyItemScope.() -> Unit = {
            LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp))
        }

        /**
         * At 50% alpha this message is dimmer than the 60% batch hint.
         */
        internal val noResultsItem: @Composable LazyItemScope.() -> Unit = {
            Text(text = tr("presence.noResults"), modifier =
                    Modifier.padding(vertical = 8.dp), color = MaterialTheme.colors.onSurface.copy(alpha =
                    0.5f))
        }

        /**
         * At 80dp, this is ten times the height of spacer8Item.
         */
        internal val spacer80Item: @Composable LazyItemScope.() -> Unit = {
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}
