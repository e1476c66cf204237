/*
 * Shows a group's audit log as a scrolling list, one row per entry, and resolves actor and target
 * names through profile lookups. A LaunchedEffect keyed on groupId fetches the log and then the
 * profiles, and writes them into two Compose state holders. The screen reads those holders on
 * recomposition and chooses between a spinner, an empty hint and the list. Each row builds its
 * headline from a localized template, filling in names from nameOf and the action label from
 * auditActionLabel. BaseListItem and AppStroke supply the shared row layout and the divider width.
 */
package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import im.hermes.client.AppState
import im.hermes.client.epochSecondsOfIso
import im.hermes.client.platformLocalDateTimeOfEpochSeconds
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.AuditLogEntry
import im.hermes.client.model.AuditLogResponse
import im.hermes.client.model.UserProfile

// Start inset of the row divider, aligned past the leading icon.
private const val AUDIT_ROW_INSET = 70

/**
 * Size of the leading glyph in each row; AUDIT_ROW_INSET is meant to push the divider start past
 * this glyph and its padding.
 */
private val AUDIT_ICON_SIZE = 40.dp

/** Human-readable label for a stored action key. Unknown keys fall back to the raw key. */
private fun auditActionLabel(action: String): String = when (action) {
    "group.info_updated" -> I18n.get("groupAudit.actionInfoUpdated")
    "group.policy_updated" -> I18n.get("groupAudit.actionPolicyUpdated")
    "group.member_added" -> I18n.get("groupAudit.actionMemberAdded")
    "group.member_removed" -> I18n.get("groupAudit.actionMemberRemoved")
    "group.member_banned" -> I18n.get("groupAudit.actionMemberBanned")
    "group.member_unbanned" -> I18n.get("groupAudit.actionMemberUnbanned")
    "group.member_muted" -> I18n.get("groupAudit.actionMemberMuted")
    "group.member_unmuted" -> I18n.get("groupAudit.actionMemberUnmuted")
    "group.member_role_updated" -> I18n.get("groupAudit.actionMemberRoleUpdated")
    "group.mute_updated" -> I18n.get("groupAudit.actionMuteUpdated")
    "group.owner_transferred" -> I18n.get("groupAudit.actionOwnerTransferred")
    "group.messages_cleared" -> I18n.get("groupAudit.actionMessagesCleared")
    "group.invite_link_updated" -> I18n.get("groupAudit.actionInviteLinkUpdated")
    "group.disbanded" -> I18n.get("groupAudit.actionDisbanded")
    else -> action
}

/**
 * Audit log of a group. Actor and target display names are resolved from
 * public profile lookups; unknown users fall back to a localized placeholder.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupAuditLogScreen(appState: AppState, groupId: Long, onBack: () -> Unit) {
    // Null means the fetch has not finished, which keeps loading apart from an empty log; keying
    // remember on groupId drops the old group's data when the id changes.
    var logs by remember(groupId) { mutableStateOf<List<AuditLogEntry>?>(null) }
    // Maps user id to profile; it stays empty until the lookups finish, so rows first render with
    // placeholder names.
    var profiles by remember(groupId) { mutableStateOf(mapOf<Long, UserProfile>()) }

    // Runs once per groupId and is cancelled if the id changes or the screen leaves composition.
    LaunchedEffect(groupId) {
        // On failure the result falls back to a default AuditLogResponse, so the screen shows
        // whatever that default holds and no error.
        val resp = appState.api.getGroupAuditLog(groupId).getOrElse { AuditLogResponse() }
        logs = resp.logs
        // Batch-resolve all actor AND target names for the page.
        val ids = (resp.logs.map { it.actorId } + resp.logs.mapNotNull { it.targetUserId })
            .distinct()
        // Results collect in a local map and are published in one assignment, so names appear
        // together and do not trigger one recomposition per lookup.
        val resolved = LinkedHashMap<Long, UserProfile>()
        // Lookups run one after another, and any that fails is skipped, so that id keeps its
        // placeholder name.
        ids.forEach { id ->
            appState.api.getPublicProfile(id).onSuccess { resolved[id] = it }
        }
        // State is replaced only if at least one lookup succeeded; otherwise the empty map stays
        // and nothing recomposes.
        if (resolved.isNotEmpty()) profiles = resolved
    }

    // A missing profile, or one whose display name is blank, gives the localized unknown-user text
    // with {n} replaced by the id, so id 42 shows up with 42 in that text.
    fun nameOf(id: Long): String =
        profiles[id]?.displayName?.takeIf { it.isNotBlank() } ?: I18n.get("groupAudit.unknownUser").replace("{n}", id.toString())

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsGroupAuditLogScreenKt.groupAuditTitle,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Content description for accessibility services, because the icon has no
                        // visible label.
                        Icon(Icons.Filled.ArrowBack, contentDescription = tr("common.back"))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    scrolledContainerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
    ) { padding ->
        Box(
            Modifier
                .padding(padding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Copied into a local value because a delegated var cannot be smart-cast, and the when
            // branches need it as non-null.
            val current = logs
            when {
                // Loading state shown while the fetch is in progress.
                current == null -> {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                }
                // A fetch that returned no entries shows the centered hint and not an empty list.
                current.isEmpty() -> {
                    Column(
                        Modifier
                            .align(Alignment.Center)
                            .padding(32.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AvatarFallbackBubble(size = 64.dp, icon = Icons.Filled.History)
                        Spacer(Modifier.height(14.dp))
                        Text(
                            text = tr("groupAudit.emptyHint"),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                else -> {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Entry ids serve as item keys so rows keep their identity across updates;
                        // Compose requires these keys to be unique within the list.
                        itemsIndexed(current, key = { _, item -> item.id }) { index, entry ->
                            val isLast = index == current.lastIndex
                            // The title below fills the template's {actor}, {action} and {target}
                            // slots; the target value carries its own leading space, so with actor
                            // Ann and target Bo the {target} slot becomes " Bo", and with no
                            // target it becomes empty and leaves no stray space.
                            val modifier = Modifier.fillMaxWidth()
                            Column(modifier) {
                                // "<actor> <action> [<target>]" headline.
                                val title =
                                    I18n.get("groupAudit.logVerb")
                                        .replace("{actor}", nameOf(entry.actorId))
                                        .replace("{action}", auditActionLabel(entry.action))
                                        .replace(
                                            "{target}",
                                            entry.targetUserId?.let { " ${nameOf(it)}" } ?: "",
                                        )

                                // onClick is null, so the row is not clickable.
                                BaseListItem(
                                    headline = {
                                        Text(
                                            text = title,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                            style = MaterialTheme.typography.bodyMedium,
                                            color = MaterialTheme.colorScheme.onSurface,
                                        )
                                    },
                                    leading = {
                                        // Uniform glyph instead of the actor's avatar.
                                        AvatarFallbackBubble(size = AUDIT_ICON_SIZE, icon = Icons.Filled.History)
                                    },
                                    supporting = {
                                        Text(
                                            text = platformLocalDateTimeOfEpochSeconds(epochSecondsOfIso(entry.createdAt)),
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    },
                                    onClick = null,
                                )
                                // The divider is left out after the last row so none appears below
                                // the final entry; it starts AUDIT_ROW_INSET dp from the left so
                                // it clears the leading glyph.
                                if (!isLast) HorizontalDivider(
                                    modifier = Modifier.padding(start = AUDIT_ROW_INSET.dp),
                                    thickness = AppStroke.hairline,
                                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.2f),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The app's line widths. */
internal object AppStroke {
    /**
     * Half a density-independent pixel, used as the row divider thickness.
     */
    val hairline = 0.5.dp
}

/** A list row: a leading glyph, a headline and a supporting line; clickable when [onClick] is set. */
@Composable
internal fun BaseListItem(
    headline: @Composable () -> Unit,
    leading: @Composable () -> Unit,
    supporting: @Composable () -> Unit,
    onClick: (() -> Unit)? = null,
) = ListItem(
    headlineContent = headline,
    leadingContent = leading,
    supportingContent = supporting,
    modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
)
