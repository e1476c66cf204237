package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

// Composable lambdas without captured state, shared by the conversations screen.
internal object ConversationsScreenSingletons {
  /**
   * Uses the same onSurfaceVariant colour as the search field's icons.
   */
  internal val `lambda$-1623066692`: @Composable () -> Unit = {
    Text(tr("conversations.searchPlaceholder"), color = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  internal val `lambda$202569085`: @Composable () -> Unit = {
    Icon(Icons.Default.Search, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  /**
   * Unlike the decorative icons in this file, this one has a description, so screen readers can
   * announce the clear action.
   */
  internal val `lambda$2091370294`: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = tr("conversations.clear"), tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  /**
   * The RowScope receiver matches button content slots. Each dialog gets its own Cancel singleton
   * with identical text.
   */
  internal val `lambda$-1049893431`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  /**
   * Described, because this icon can act as the search action.
   */
  internal val `lambda$-1566830245`: @Composable () -> Unit = {
    Icon(Icons.Default.Search, contentDescription = tr("home.search"))
  }

  internal val `lambda$-2033623783`: @Composable () -> Unit = {
    Text(tr("conversations.newChat"))
  }

  /**
   * Decorative, because the menu item's text already labels it.
   */
  internal val `lambda$1617310134`: @Composable () -> Unit = {
    Icon(Icons.Filled.PersonAdd, contentDescription = null)
  }

  internal val `lambda$1808681090`: @Composable () -> Unit = {
    Text(tr("conversations.createGroup"))
  }

  internal val `lambda$1367894495`: @Composable () -> Unit = {
    Icon(Icons.Filled.GroupAdd, contentDescription = null)
  }

  internal val `lambda$232456353`: @Composable () -> Unit = {
    Text(tr("conversations.createChannel"))
  }

  internal val `lambda$-208330242`: @Composable () -> Unit = {
    Icon(Icons.Filled.Campaign, contentDescription = null)
  }

  internal val `lambda$-1343768384`: @Composable () -> Unit = {
    Text(tr("conversations.joinByLink"))
  }

  internal val `lambda$-1784554979`: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, contentDescription = null)
  }

  /**
   * The empty list shown when there are no conversations. Other lambdas cover the search prompt
   * and the case where a search found nothing.
   */
  internal val `lambda$-1158126668`: @Composable LazyItemScope.() -> Unit = {
    EmptyHint(tr("conversations.emptyTitle"), tr("conversations.emptyHint"))
  }

  internal val `lambda$-25195701`: @Composable LazyItemScope.() -> Unit = {
    EmptyHint(tr("conversations.searchTitle"), tr("conversations.searchHint"))
  }

  /**
   * These headers split search results into matching chats and matching messages.
   */
  internal val `lambda$-1858112985`: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(tr("conversations.sectionChats"))
  }

  internal val `lambda$1118211088`: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(tr("conversations.sectionMessages"))
  }

  internal val `lambda$364186799`: @Composable LazyItemScope.() -> Unit = {
    EmptyHint(tr("conversations.noMatchTitle"), tr("conversations.noMatchHint"))
  }

  // Progress row shown while message search is running.
  internal val `lambda$-389837490`: @Composable LazyItemScope.() -> Unit = {
    Row(
      modifier = Modifier.fillMaxWidth().padding(16.dp),
      horizontalArrangement = Arrangement.Center
    ) {
      // A 20dp ring with a 2dp stroke keeps the spinner small enough to sit inline with the
      // bodySmall text. The row centres spinner, gap and text as one group.
      CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
      Spacer(Modifier.width(8.dp))
      Text(tr("conversations.searchingMessages"), style = MaterialTheme.typography.bodySmall)
    }
  }

  internal val `lambda$-1104293281`: @Composable () -> Unit = {
    Icon(Icons.Default.PushPin, contentDescription = null)
  }

  /**
   * Destructive menu entries use the error colour for both text and icon.
   */
  internal val `lambda$-128276397`: @Composable () -> Unit = {
    Text(tr("conversations.clearHistory"), color = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$-248091817`: @Composable () -> Unit = {
    Icon(Icons.Default.DeleteSweep, contentDescription = null, tint = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$-639288556`: @Composable () -> Unit = {
    Text(tr("conversations.deleteConv"), color = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$-759103976`: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$1330662838`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.clearAction"), color = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$-19747272`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  /**
   * The dialog title stays in the default colour. Only the menu entry and confirm action use the
   * error colour.
   */
  internal val `lambda$1772301309`: @Composable () -> Unit = {
    Text(tr("conversations.clearHistory"))
  }

  internal val `lambda$-2015814729`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.deleteAction"), color = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$928742457`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  internal val `lambda$-1574176258`: @Composable () -> Unit = {
    Text(tr("conversations.deleteConv"))
  }

  internal val `lambda$239028975`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  internal val `lambda$-2057233848`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.createAction"))
  }

  internal val `lambda$-1693767350`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  internal val `lambda$-726041777`: @Composable () -> Unit = {
    Text(tr("conversations.createGroup"))
  }

  internal val `lambda$-977624736`: @Composable () -> Unit = {
    Text(tr("conversations.groupNameLabel"))
  }

  internal val `lambda$1052231492`: @Composable () -> Unit = {
    Text(tr("conversations.inviteByIdLabel"))
  }

  internal val `lambda$58369255`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.addById"))
  }

  internal val `lambda$593116471`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.joinAction"))
  }

  internal val `lambda$-1457292427`: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  internal val `lambda$-476824944`: @Composable () -> Unit = {
    Text(tr("conversations.joinByLink"))
  }

  internal val `lambda$-1062324961`: @Composable () -> Unit = {
    Text(tr("conversations.inviteLinkLabel"))
  }

  // Small round placeholder dot.
  internal val `lambda$1723521579`: @Composable () -> Unit = {
    Box(
      Modifier.size(16.dp)
        .clip(CircleShape)
        .background(MaterialTheme.colorScheme.surfaceVariant)
    )
  }

  internal val `lambda$-1772366250`: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      // The inner Box takes the Surface's full 40dp and centres the icon at its own size inside
      // it, rather than laying the icon out against the Surface's minimum size.
      Icon(Icons.Default.Person, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }
  }

  // Round avatar with a person icon.
  internal val `lambda$1347131067`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.size(40.dp),
      shape = CircleShape,
      color = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
      content = `lambda$-1772366250`
    )
  }

  /**
   * The single spaces on each side widen the badge slightly around the label without adding
   * padding. The onPrimaryContainer text colour is the Material pairing for a primaryContainer
   * background.
   */
  internal val `lambda$-279315193`: @Composable () -> Unit = {
    Text(
      " " + tr("conversations.joined") + " ",
      color = MaterialTheme.colorScheme.onPrimaryContainer,
      style = MaterialTheme.typography.labelSmall
    )
  }

  internal val `lambda$1733242539`: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      // Centred the same way as the person avatar. The secondary tint keeps group rows visually
      // apart from person rows, which use primary.
      Icon(Icons.Default.Group, contentDescription = null, tint = MaterialTheme.colorScheme.secondary)
    }
  }

  // Round avatar with a group icon.
  internal val `lambda$175462438`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.size(40.dp),
      shape = CircleShape,
      color = MaterialTheme.colorScheme.secondary.copy(alpha = 0.15f),
      content = `lambda$1733242539`
    )
  }
}
