/*
 * Holds composable lambdas that draw new-conversation list rows: a section label and two
 * empty-state hints built with SectionLabel and EmptyHint. The LazyItemScope receiver lets each be
 * passed directly as lazy-list item content. Because they live in an object, each instance is
 * created only once.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import im.hermes.client.i18n.tr

object NewConversationScreenSingletons {
    internal val recentContactsLabel: @Composable() (LazyItemScope.() -> Unit) =
        @Composable
        { SectionLabel(tr("newConv.recentContacts")) }

    /**
     * The hint reuses the search placeholder key, so it shows whatever text that key yields.
     */
    internal val noContactsHint: @Composable() (LazyItemScope.() -> Unit) =
        @Composable
        {
            EmptyHint(
                title = tr("newConv.noContacts"),
                hint  = tr("newConv.searchPlaceholder"),
            )
        }

    internal val noResultsHint: @Composable() (LazyItemScope.() -> Unit) =
        @Composable
        {
            EmptyHint(
                title = tr("search.noResultsTitle"),
                hint  = tr("search.noResultsHint"),
            )
        }
}
