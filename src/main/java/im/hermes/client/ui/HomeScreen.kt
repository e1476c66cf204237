/*
 * Shows the Home shell, or one More-tab page in its place. When page is non-null, that page fills
 * the screen, and platform back clears it; otherwise a column stacks the reconnect bar, the backup
 * banner, the selected tab's content and a bottom navigation bar. The caller owns both the
 * selected tab and the open page: this code only reports changes through onTabChange and
 * onPageChange. The More tab builds its feature rows, filters them by a case-insensitive search
 * query, and shows the account header only while the query is empty.
 */
package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Podcasts
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.Group

/** One row of the More tab: its icon, its label, and the page it opens. */
data class MoreFeature(val icon: ImageVector, val label: String, val onClick: () -> Unit)

/** A More-tab row: icon, label and a trailing chevron. */
@Composable
fun MoreListItem(icon: ImageVector, label: String, onClick: () -> Unit) {
    /**
     * The click handler sits on the modifier, so the whole row opens the feature, not just the
     * chevron.
     */
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { Icon(icon, contentDescription = null) },
        trailingContent = ComposableSingletonsHomeScreen.chevronRightIcon,
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** The pages the More tab opens inside Home (the others are router pages of App). */
enum class HomePage { PROFILE, GROUPS, CHANNELS, ANNOUNCEMENTS, APPEARANCE, ABOUT, SEARCH, WS_LOG }

@Composable
fun HomeScreen(
    state: AppState,
    initialTab: HomeTab,
    onTabChange: (HomeTab) -> Unit,
    page: HomePage?,
    onPageChange: (HomePage?) -> Unit,
    onOpenChat: (Long, String) -> Unit,
    onOpenGroupDetail: (Group) -> Unit,
    onOpenUserProfile: (Long) -> Unit,
    onOpenNewConversation: () -> Unit,
    onOpenAddContact: () -> Unit,
    onLogout: () -> Unit,
    onOpenCalls: () -> Unit,
    onOpenMedia: () -> Unit,
    onOpenPresence: () -> Unit,
    onOpenBlockedUsers: () -> Unit,
    onOpenForward: (Long, String, Long?) -> Unit,
    onOpenDevices: () -> Unit,
) {
    // One closer shared by every page and by the back handler; it sets the page to null, which
    // brings the tabs back.
    val close = { onPageChange(null) }
    // An open page replaces the whole tab UI, navigation bar included. The back handler is enabled
    // only in this branch, so system back returns to the tabs instead of leaving.
    page?.let { p ->
        PlatformBackHandler(enabled = true, onBack = close)
        when (p) {
            HomePage.PROFILE -> ProfileScreen(state, onBack = close, onLogout = onLogout)
            // GroupsScreen gets no onBack, so only the platform back handler closes it; the same
            // holds for WS_LOG below.
            HomePage.GROUPS -> GroupsScreen(state, onOpenGroupDetail)
            HomePage.CHANNELS -> ChannelScreen(state, onBack = close)
            HomePage.ANNOUNCEMENTS -> AnnouncementsScreen(state, onBack = close)
            HomePage.APPEARANCE -> AppearanceScreen(state, onBack = close)
            HomePage.ABOUT -> AboutScreen(onBack = close)
            // Search's message callback is adapted to onOpenForward, passing its three values
            // straight through.
            HomePage.SEARCH -> SearchScreen(
                state, onClose = close, onOpenChat = onOpenChat, onOpenGroupDetail = onOpenGroupDetail,
                onOpenUserProfile = onOpenUserProfile, onOpenMessage = { c, t, seq -> onOpenForward(c, t, seq) },
            )
            HomePage.WS_LOG -> WsLogScreen(state)
        }
        // Returning here stops the tab scaffold from composing, so a page and the tabs never show
        // together.
        return
    }
    // The list order is the navigation bar's order; labels come from tr on each recomposition.
    val tabs = listOf(
        Triple(HomeTab.CONVERSATIONS, Icons.Default.Chat, tr("conversations.sectionChats")),
        Triple(HomeTab.CONTACTS, Icons.Default.Person, tr("contacts.title")),
        Triple(HomeTab.CALLS, Icons.Default.Call, tr("call.title")),
        Triple(HomeTab.MORE, Icons.Default.MoreHoriz, tr("home.tabMore")),
    )
    Column(Modifier.fillMaxSize()) {
        // Both bars take their natural height, and the weighted Box takes the rest, which keeps
        // the NavigationBar pinned to the bottom.
        WsReconnectingBar(state)
        BackupRestoreBanner(state)
        Box(Modifier.weight(1f)) {
            // initialTab is the tab currently selected, not just the first one; the NavigationBar
            // compares against it too.
            when (initialTab) {
                HomeTab.CONVERSATIONS -> ConversationsScreen(state, onOpenChat, onOpenGroupDetail, onOpenUserProfile, onOpenNewConversation)
                HomeTab.CONTACTS -> ContactsScreen(
                    state, onContactSelected = onOpenUserProfile, onSendMessage = onOpenChat,
                    onGroupSelected = onOpenGroupDetail, onBack = onOpenAddContact,
                )
                // The trailing lambda is CallScreen's exit, and it switches to the Conversations
                // tab.
                HomeTab.CALLS -> CallScreen(state) { onTabChange(HomeTab.CONVERSATIONS) }
                // The caller's tool and settings features open App router pages, not HomePage
                // entries; MoreTab merges them with its own rows.
                HomeTab.MORE -> MoreTab(
                    state, onPageChange, listOf(
                        MoreFeature(Icons.Default.Call, tr("call.title"), onOpenCalls),
                        MoreFeature(Icons.Default.PhotoLibrary, tr("media.title"), onOpenMedia),
                        MoreFeature(Icons.Default.Wifi, tr("presence.title"), onOpenPresence),
                    ),
                    listOf(
                        MoreFeature(Icons.Default.Block, tr("blockedUsers.title"), onOpenBlockedUsers),
                        MoreFeature(Icons.Default.Devices, tr("devices.title"), onOpenDevices),
                    ),
                )
            }
        }
        NavigationBar {
            // Clicking only reports the tab through onTabChange; the selection moves only once the
            // parent passes the new tab back as initialTab.
            tabs.forEach { (tab, icon, label) ->
                NavigationBarItem(
                    selected = tab == initialTab,
                    onClick = { onTabChange(tab) },
                    icon = { Icon(icon, contentDescription = null) },
                    label = { Text(label) },
                )
            }
        }
    }
}

/** The More tab: the account header, a search over the features, the settings and the debug tools. */
@Composable
private fun MoreTab(state: AppState, open: (HomePage) -> Unit, tools: List<MoreFeature>, settingsPages: List<MoreFeature>) {
    // me can be null, and then the account header shows empty strings.
    val me by state.currentUser.collectAsState()
    // The query survives recomposition but not leaving composition: opening any page skips
    // MoreTab, so the search comes back empty.
    var query by remember { mutableStateOf("") }
    // The order is the five built-in pages, then the caller's settingsPages, then About last, so
    // this list always holds at least six rows.
    val settings = listOf(
        MoreFeature(Icons.Default.Search, tr("search.title")) { open(HomePage.SEARCH) },
        MoreFeature(Icons.Default.Group, tr("groups.title")) { open(HomePage.GROUPS) },
        MoreFeature(Icons.Default.Podcasts, tr("channel.title")) { open(HomePage.CHANNELS) },
        MoreFeature(Icons.Default.Campaign, tr("announcements.title")) { open(HomePage.ANNOUNCEMENTS) },
        MoreFeature(Icons.Default.Palette, tr("appearance.title")) { open(HomePage.APPEARANCE) },
    ) + settingsPages + MoreFeature(Icons.Default.Info, tr("about.title")) { open(HomePage.ABOUT) }
    // Debug rows are the caller's tools followed by the WS log page.
    val debug = tools + MoreFeature(Icons.Default.BugReport, tr("wsLog.title")) { open(HomePage.WS_LOG) }
    // contains("") is true, so an empty query keeps every row; with ignoreCase, the query "DEV"
    // keeps a row labelled "Devices".
    val shownSettings = settings.filter { it.label.contains(query, ignoreCase = true) }
    val shownDebug = debug.filter { it.label.contains(query, ignoreCase = true) }
    LazyColumn(Modifier.fillMaxSize()) {
        item { Box(Modifier.padding(16.dp)) { ComposableSingletonsHomeScreen.tabMoreText() } }
        item {
            OutlinedTextField(
                value = query, onValueChange = { query = it }, singleLine = true,
                placeholder = ComposableSingletonsHomeScreen.searchFeaturesText,
                leadingIcon = ComposableSingletonsHomeScreen.searchIcon,
                trailingIcon = if (query.isEmpty()) null else ({ Box(Modifier.clickable { query = "" }) { ComposableSingletonsHomeScreen.clearIcon() } }),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
        }
        // The account header is not a feature and cannot be matched, so it only appears when no
        // search is active.
        if (query.isEmpty()) item {
            ListItem(
                headlineContent = { Text(me?.displayName ?: "") },
                supportingContent = { Text(me?.username ?: "") },
                leadingContent = ComposableSingletonsHomeScreen.accountCircleIcon,
                trailingContent = ComposableSingletonsHomeScreen.chevronRightIcon,
                modifier = Modifier.clickable { open(HomePage.PROFILE) },
            )
        }
        // This shows only when both filters return nothing, which needs a non-empty query because
        // settings is never empty.
        if (shownSettings.isEmpty() && shownDebug.isEmpty()) item(content = ComposableSingletonsHomeScreen.noMatchingFeaturesItem)
        // Section headers appear only when their section has at least one row.
        if (shownSettings.isNotEmpty()) item(content = ComposableSingletonsHomeScreen.settingsSectionHeader)
        val rows = MoreFeatureItem(shownSettings)
        // A count of zero adds no rows. The label selector is passed for the keys, and every row
        // gets a null content type; keys must be unique across the whole LazyColumn, debug rows
        // included.
        items(shownSettings.size, ItemsKeyLambda({ it.label }, shownSettings), ItemsContentTypeLambda({ null }, shownSettings)) { rows(this, it) }
        if (shownDebug.isNotEmpty()) item(content = ComposableSingletonsHomeScreen.debugToolsSectionHeader)
        val debugRows = DebugFeatureItem(shownDebug)
        // Debug rows are built the same way as the settings rows, from the filtered debug list.
        items(shownDebug.size, DebugItemsKeyLambda({ it.label }, shownDebug), DebugItemsContentTypeLambda({ null }, shownDebug)) { debugRows(this, it) }
    }
}
