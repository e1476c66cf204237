package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import im.hermes.client.i18n.tr

// Shared, non-capturing composable lambdas of the search screen.
internal object ComposableSingletonsSearchScreenKt {
  // Hint shown before anything is searched.
  internal val emptySearchHint: @Composable LazyItemScope.() -> Unit = {
    EmptyHint(tr("search.emptyTitle"), tr("search.emptyHint"))
  }

  // Hint shown when a search finds nothing.
  internal val noResultsHint: @Composable LazyItemScope.() -> Unit = {
    EmptyHint(tr("search.noResultsTitle"), tr("search.noResultsHint"))
  }

  // Label of the cancel text button.
  internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(text = tr("search.cancelButton"))
  }

  /**
   * Placeholder text for the join message.
   */
  internal val joinMessagePlaceholder: @Composable () -> Unit = {
    Text(text = tr("search.joinMessagePlaceholder"))
  }

  /**
   * Placeholder for the invite link when giving one is optional. It uses a different key from the
   * required case below.
   */
  internal val inviteLinkOptionalPlaceholder: @Composable () -> Unit = {
    Text(text = tr("search.inviteLinkOptionalPlaceholder"))
  }

  /**
   * Placeholder for the invite link when it is required.
   */
  internal val inviteLinkPlaceholder: @Composable () -> Unit = {
    Text(text = tr("search.inviteLinkPlaceholder"))
  }
}
