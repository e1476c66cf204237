/*
 * Holds the fixed pieces of the conversations screen as composable lambdas: search field parts,
 * menu entries, dialog titles and buttons, list hints, section headers and avatar placeholders.
 * Each value is a lambda stored once in an object and passed around by reference, so callers hand
 * the same instance to a slot on every recomposition instead of building a new one. None of them
 * capture outside state. Text is looked up through tr inside each lambda body, so the wording is
 * resolved when the lambda is composed, not when the object is first loaded.
 */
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
   * The text is tinted with onSurfaceVariant so the hint reads as secondary to whatever the user
   * types.
   */
  internal val searchPlaceholder: @Composable () -> Unit = {
    Text(tr("conversations.searchPlaceholder"), color = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  /**
   * The icon has a null content description because it only decorates the field and has no action
   * of its own.
   */
  internal val searchFieldIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  /**
   * This icon gets a translated description, unlike the leading search icon, so screen readers can
   * announce the clear action.
   */
  internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = tr("conversations.clear"), tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  /**
   * The RowScope receiver matches the content slot of Material button composables, so this can be
   * passed straight in as button content.
   */
  internal val cancelSearchButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  /**
   * This entry point for search also carries a translated description, reusing the home screen key
   * rather than a conversations key.
   */
  internal val openSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, contentDescription = tr("home.search"))
  }

  /**
   * The menu texts and icons come in pairs, one for the label slot and one for the leading icon
   * slot of a menu item. Each icon in a pair has a null description because the label already
   * names the action.
   */
  internal val newChatMenuText: @Composable () -> Unit = {
    Text(tr("conversations.newChat"))
  }

  internal val newChatMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.PersonAdd, contentDescription = null)
  }

  internal val createGroupMenuText: @Composable () -> Unit = {
    Text(tr("conversations.createGroup"))
  }

  internal val createGroupMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.GroupAdd, contentDescription = null)
  }

  internal val createChannelMenuText: @Composable () -> Unit = {
    Text(tr("conversations.createChannel"))
  }

  internal val createChannelMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Campaign, contentDescription = null)
  }

  internal val joinByLinkMenuText: @Composable () -> Unit = {
    Text(tr("conversations.joinByLink"))
  }

  internal val joinByLinkMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, contentDescription = null)
  }

  /**
   * The LazyItemScope receiver lets this be passed directly as the content of a lazy list item.
   * EmptyHint takes the title first and the hint second.
   */
  internal val noConversationsHint: @Composable LazyItemScope.() -> Unit = {
    EmptyHint(tr("conversations.emptyTitle"), tr("conversations.emptyHint"))
  }

  internal val searchPromptHint: @Composable LazyItemScope.() -> Unit = {
    EmptyHint(tr("conversations.searchTitle"), tr("conversations.searchHint"))
  }

  /**
   * Section headers split search results into a block of matching chats and a block of matching
   * messages.
   */
  internal val chatsSectionHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(tr("conversations.sectionChats"))
  }

  internal val messagesSectionHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(tr("conversations.sectionMessages"))
  }

  internal val noSearchMatchHint: @Composable LazyItemScope.() -> Unit = {
    EmptyHint(tr("conversations.noMatchTitle"), tr("conversations.noMatchHint"))
  }

  // Progress row shown while message search is running.
  internal val searchingMessagesRow: @Composable LazyItemScope.() -> Unit = {
    Row(
      modifier = Modifier.fillMaxWidth().padding(16.dp),
      horizontalArrangement = Arrangement.Center
    ) {
      // The spinner is made small, 20dp with a 2dp stroke, so it sits at the height of the
      // bodySmall text next to it.
      CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
      // This 8dp spacer keeps the spinner and the label from touching. The whole row is centred
      // horizontally by the Arrangement.Center above.
      Spacer(Modifier.width(8.dp))
      Text(tr("conversations.searchingMessages"), style = MaterialTheme.typography.bodySmall)
    }
  }

  internal val pinMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.PushPin, contentDescription = null)
  }

  /**
   * The error color marks the clear and delete actions as destructive. Both the text and the icon
   * of each entry use it, so the whole menu row reads red.
   */
  internal val clearHistoryMenuText: @Composable () -> Unit = {
    Text(tr("conversations.clearHistory"), color = MaterialTheme.colorScheme.error)
  }

  internal val clearHistoryMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.DeleteSweep, contentDescription = null, tint = MaterialTheme.colorScheme.error)
  }

  internal val deleteConversationMenuText: @Composable () -> Unit = {
    Text(tr("conversations.deleteConv"), color = MaterialTheme.colorScheme.error)
  }

  internal val deleteConversationMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
  }

  /**
   * The confirm and cancel texts are separate instances even where the bodies match, such as the
   * several cancel labels. Each dialog therefore owns its own value.
   */
  internal val clearHistoryConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.clearAction"), color = MaterialTheme.colorScheme.error)
  }

  internal val clearHistoryCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  internal val clearHistoryDialogTitle: @Composable () -> Unit = {
    Text(tr("conversations.clearHistory"))
  }

  internal val deleteConversationConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.deleteAction"), color = MaterialTheme.colorScheme.error)
  }

  internal val deleteConversationCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  internal val deleteConversationDialogTitle: @Composable () -> Unit = {
    Text(tr("conversations.deleteConv"))
  }

  /**
   * This cancel label has the same body as the other cancel labels.
   */
  internal val createNamedThingCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  internal val createGroupConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.createAction"))
  }

  internal val createGroupCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  internal val createGroupDialogTitle: @Composable () -> Unit = {
    Text(tr("conversations.createGroup"))
  }

  /**
   * The label and title lambdas fill the label slot of text fields and the title slot of dialogs,
   * which take a plain composable with no receiver.
   */
  internal val groupNameLabel: @Composable () -> Unit = {
    Text(tr("conversations.groupNameLabel"))
  }

  internal val inviteByIdLabel: @Composable () -> Unit = {
    Text(tr("conversations.inviteByIdLabel"))
  }

  internal val addByIdButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.addById"))
  }

  internal val joinByLinkConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.joinAction"))
  }

  internal val joinByLinkCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("conversations.cancel"))
  }

  internal val joinByLinkDialogTitle: @Composable () -> Unit = {
    Text(tr("conversations.joinByLink"))
  }

  internal val inviteLinkLabel: @Composable () -> Unit = {
    Text(tr("conversations.inviteLinkLabel"))
  }

  // Small round placeholder dot.
  internal val placeholderDot: @Composable () -> Unit = {
    Box(
      Modifier.size(16.dp)
        .clip(CircleShape)
        .background(MaterialTheme.colorScheme.surfaceVariant)
    )
  }

  internal val personAvatarIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      // The Box centres the icon. Once the Surface below gives the Box its 40dp size, the icon
      // sits in the middle of the circle.
      Icon(Icons.Default.Person, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }
  }

  // Round avatar with a person icon.
  internal val personAvatarPlaceholder: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.size(40.dp),
      shape = CircleShape,
      color = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
      content = personAvatarIcon
    )
  }

  /**
   * Spaces are added on both sides of the translated word, giving the badge a little horizontal
   * room without any padding modifier.
   */
  internal val joinedBadgeText: @Composable () -> Unit = {
    Text(
      " " + tr("conversations.joined") + " ",
      color = MaterialTheme.colorScheme.onPrimaryContainer,
      style = MaterialTheme.typography.labelSmall
    )
  }

  internal val groupAvatarIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      Icon(Icons.Default.Group, contentDescription = null, tint = MaterialTheme.colorScheme.secondary)
    }
  }

  // Round avatar with a group icon.
  internal val groupAvatarPlaceholder: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.size(40.dp),
      shape = CircleShape,
      color = MaterialTheme.colorScheme.secondary.copy(alpha = 0.15f),
      content = groupAvatarIcon
    )
  }
}
