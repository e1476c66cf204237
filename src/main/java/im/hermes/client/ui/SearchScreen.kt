/*
 * Runs a search page and its helper composables. Opening the page focuses the input, clears
 * appState's local search cache and loads groups. Each keystroke updates searchQuery:
 * conversations are filtered in memory at once, while a keyed effect waits 350 ms and then runs a
 * local message search followed by remote user and group searches. Results render in a LazyColumn
 * in the order conversations, messages, users, groups. Conversation hits go through openConv,
 * which uses a convId-keyed group index. Tapping a group not found in that index opens a join
 * dialog, whose confirm button launches submitJoinRequest or joinByInviteLink on the screen's
 * coroutine scope.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.epochSecondsOfIso
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.Conversation
import im.hermes.client.model.Group
import im.hermes.client.model.UserProfile
import im.hermes.client.platformLocalDateTimeOfEpochSeconds
import im.hermes.client.ui.theme.avatarColorFor
import io.ktor.client.HttpClient
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState

/**
 * SearchScreen：
 *   - 进页面自动请求输入焦点 + 清本地检索缓存 + 拉一次 groups
 *   - 输入 debounce 350ms 后依次检索：本地消息、远程用户、远程群组；
 *     本地 conversations 按名称/预览即时过滤
 *   - 结果按 类别 分节：会话 / 消息 / 用户 / 群组
 *   - 会话命中若是已知群走 onOpenGroupDetail，否则打开 chat；未加入的群组命中弹出加群对话框
 */
@Composable
fun SearchScreen(
    appState: AppState,
    onClose: () -> Unit,
    onOpenChat: (Long, String) -> Unit,
    onOpenGroupDetail: (Group) -> Unit,
    onOpenUserProfile: (Long) -> Unit,
    onOpenMessage: (Long, String, Long) -> Unit = { _, _, _ -> },
) {
    // Composition-bound scope used by the join dialog's confirm button; join calls launched here
    // are cancelled when SearchScreen leaves composition.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val inputFocusRequester = remember { FocusRequester() }
    // Keyed on Unit, so it runs once each time the screen enters composition. requestFocus can
    // throw if the requester is not yet attached to the text field, and runCatching keeps that
    // from skipping the cache clear and group load.
    LaunchedEffect(Unit) {
        runCatching { inputFocusRequester.requestFocus() }
        // 清本地检索缓存，然后拉群组列表用于 group 命中路由
        appState.clearLocalSearchCache()
        // The loaded groups arrive through appState.groups and rebuild groupIndex. Hits tapped
        // before then are routed by whatever that flow already holds.
        appState.loadGroups()
    }

    // Each new conversations list recomputes localResults and the titles looked up for message
    // hits.
    val conversations by appState.conversations.collectAsState()
    val groupsAll by appState.groups.collectAsState()

    var searchQuery by remember { mutableStateOf("") }
    // The result lists keep their last values between queries. Only a successful call or an empty
    // query replaces them, so after a failed user search the previous query's users stay listed
    // beside the error.
    var userResults by remember { mutableStateOf<List<UserProfile>>(emptyList()) }
    var groupResults by remember { mutableStateOf<List<Group>>(emptyList()) }
    var localMessageHits by remember {
        mutableStateOf<List<AppState.LocalMessageHit>>(emptyList())
    }
    var searchError by remember { mutableStateOf<String?>(null) }

    // 输入防抖 350ms 后检索。
    LaunchedEffect(searchQuery) {
        // Because the effect is keyed on searchQuery, each change cancels the running coroutine,
        // either in this delay or at a later suspension point. Typing "a" then "ab" within 200 ms
        // cancels the first run here, and only "ab" is searched.
        kotlinx.coroutines.delay(350)
        val q = searchQuery.trim()
        // A query of only spaces counts as empty. It clears all lists and the error, so hits from
        // an older query cannot resurface.
        if (q.isEmpty()) {
            userResults = emptyList()
            groupResults = emptyList()
            localMessageHits = emptyList()
            searchError = null
            return@LaunchedEffect
        }
        // The error is cleared before the calls so that only this query's failures are shown.
        searchError = null
        // 本地消息检索
        localMessageHits = appState.searchLocalMessagesGlobal(q, 50)
        // 远程：先用户，再群组
        val userRes = appState.api.searchUsers(q)
        // Failures come back as a Result rather than an exception. The exception message fills
        // {msg}, or an empty string is used when the message is null.
        userRes.exceptionOrNull()?.let {
            searchError = I18n.get("search.searchUsersFailed")
                .replace("{msg}", it.message ?: "")
        }
        userRes.onSuccess { list -> userResults = list }

        // The group search starts only after the user search returns, and it runs whether or not
        // that search failed.
        val groupRes = appState.api.searchGroups(q)
        groupRes.exceptionOrNull()?.let {
            // The first error wins. If both searches fail, the banner shows only the user-search
            // message.
            if (searchError == null) searchError = I18n.get("search.searchGroupsFailed")
                .replace("{msg}", it.message ?: "")
        }
        groupRes.onSuccess { list -> groupResults = list }
    }

    // Unlike the remote lists, this filter recomputes on every keystroke without debounce. It
    // matches name or lastMessage case-insensitively against the trimmed query.
    val localResults = remember(conversations, searchQuery) {
        val q = searchQuery.trim()
        if (q.isEmpty()) emptyList()
        else conversations.filter {
            it.name.contains(q, ignoreCase = true) ||
                it.lastMessage.contains(q, ignoreCase = true)
        }
    }

    // 群 id 索引供对话命中分发路由
    val groupIndex = remember(groupsAll) { groupsAll.associateBy { it.convId } }

    // 加群确认对话框状态
    var groupToJoin by remember { mutableStateOf<Group?>(null) }
    // The join dialog state. groupToJoin being non-null is what shows the dialog, and
    // resetJoinState clears all four fields, which closes it.
    var joinInviteLink by remember { mutableStateOf("") }
    var joinMessage by remember { mutableStateOf("") }
    var joinError by remember { mutableStateOf<String?>(null) }
    val resetJoinState = {
        groupToJoin = null
        joinInviteLink = ""
        joinMessage = ""
        joinError = null
    }

    // onBack clears focus before onClose, so the keyboard is released before the screen is left.
    Scaffold(
        topBar = {
            SubPageHeader(
                title = tr("search.title"),
                backDesc = tr("search.close"),
                onBack = {
                    focusManager.clearFocus()
                    onClose()
                },
                subtitle = tr("search.emptyTitle"),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
        ) {
            // Writes searchQuery directly. That drives both the immediate conversation filter and
            // the debounced remote search.
            SoftSearchField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                placeholder = tr("search.placeholder"),
                clearDesc = tr("search.clear"),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                requester = inputFocusRequester,
            )
            // weight(1f) gives the list all height below the search field inside the Column.
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // 输入为空时只显示空态提示，不渲染结果分节
                if (searchQuery.trim().isEmpty()) {
                    item {
                        Text(
                            text = tr("search.emptyHint"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 32.dp),
                        )
                    }
                } else {
                    // The error banner sits above the sections and does not hide them. Local
                    // conversation and message hits still render under it.
                    if (searchError != null) {
                        item {
                            Text(
                                text = searchError!!,
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(MaterialTheme.colorScheme.errorContainer)
                                    .padding(horizontal = 14.dp, vertical = 10.dp),
                            )
                        }
                    }
                    // 1) Conversations（名字/预览匹配）
                    if (localResults.isNotEmpty()) {
                        item {
                            SectionLabel(
                                tr("search.sectionConversations")
                                    .replace("{n}", localResults.size.toString())
                            )
                        }
                        // Each conversation row routes through openConv, so a known group opens
                        // its detail page instead of a chat.
                        items(localResults.size) { idx ->
                            ConversationItem(
                                conv = localResults[idx],
                                mediaClient = appState.httpClient,
                                onClick = { openConv(groupIndex, onOpenChat, onOpenGroupDetail, localResults[idx]) },
                            )
                        }
                    }
                    // 2) Messages（本地）
                    if (localMessageHits.isNotEmpty()) {
                        item {
                            // Unlike the other sections, the count is appended rather than
                            // substituted. Three hits give the translated label followed by "
                            // (3)".
                            SectionLabel(tr("conversations.sectionMessages") + " (" + localMessageHits.size + ")")
                        }
                        items(localMessageHits.size) { idx ->
                            val hit = localMessageHits[idx]
                            // This linear lookup in the current conversations list supplies the
                            // title and avatar. If the hit's conversation is not in the list, conv
                            // is null and the title is empty, so MessageHitItem draws a "?"
                            // avatar.
                            val conv = conversations.firstOrNull { it.id == hit.convId }
                            val title = conv?.name ?: ""
                            MessageHitItem(
                                title = title,
                                conversation = conv,
                                body = hit.message.content,
                                timestamp = epochSecondsOfIso(hit.message.createdAt),
                                client = appState.httpClient,
                                onClick = {
                                    focusManager.clearFocus()
                                    onOpenMessage(hit.convId, title, hit.message.seq)
                                },
                            )
                        }
                    }
                    // 3) Users（远程）
                    if (userResults.isNotEmpty()) {
                        item {
                            SectionLabel(
                                tr("search.sectionUsers").replace("{n}", userResults.size.toString())
                            )
                        }
                        // A user hit only passes the profile id on. No dialog or join logic is
                        // involved.
                        items(userResults.size) { idx ->
                            UserSearchItem(
                                profile = userResults[idx],
                                mediaClient = appState.httpClient,
                                onClick = { onOpenUserProfile(userResults[idx].id) },
                            )
                        }
                    }
                    // 4) Groups（远程）
                    if (groupResults.isNotEmpty()) {
                        item {
                            SectionLabel(
                                tr("search.sectionGroups").replace("{n}", groupResults.size.toString())
                            )
                        }
                        // joined reflects only the groups loaded into groupIndex. A group the user
                        // belongs to but that has not been loaded yet shows as not joined.
                        items(groupResults.size) { idx ->
                            GroupSearchItem(
                                group = groupResults[idx],
                                mediaClient = appState.httpClient,
                                joined = groupIndex.containsKey(groupResults[idx].convId),
                                onClick = {
                                    val g = groupResults[idx]
                                    // 已知的群直接打开详情，否则弹出加群对话框
                                    val known = groupIndex[g.convId]
                                    if (known != null) {
                                        // Opens the locally held Group from groupIndex, not the
                                        // search result object.
                                        onOpenGroupDetail(known)
                                    } else {
                                        // Clears the link and error but keeps joinMessage from an
                                        // earlier dialog. Dismissing through resetJoinState does
                                        // clear it.
                                        joinInviteLink = ""
                                        joinError = null
                                        groupToJoin = g
                                    }
                                },
                            )
                        }
                    }
                    // 输入非空但没有任何命中且无错误时显示无结果提示
                    if (localResults.isEmpty() && localMessageHits.isEmpty() && userResults.isEmpty() &&
                        groupResults.isEmpty() && searchError == null
                    ) {
                        item {
                            Text(
                                text = tr("search.noResults"),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.Center,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 32.dp),
                            )
                        }
                    }

                    // 结果合计：至少有一项命中（会话/消息/用户/群）时显示
                    val totalCount = localResults.size + localMessageHits.size +
                        userResults.size + groupResults.size
                    // Sums all four lists: 2 conversations + 3 messages + 0 users + 1 group gives
                    // 6. During the 350 ms delay, the conversation count already reflects the new
                    // query while the other three still hold the previous one.
                    if (totalCount > 0) {
                        item {
                            Text(
                                text = tr("search.resultCount").replace("{n}", totalCount.toString()),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.Center,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 16.dp),
                            )
                        }
                    }
                }
            }
        }
    }

    // Placed outside the Scaffold and shown whenever groupToJoin is set. The group is captured for
    // the lambdas below.
    groupToJoin?.let { group ->
        AlertDialog(
            onDismissRequest = { resetJoinState() },
            title = { Text(group.name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // memberCount is substituted into the {n} placeholder of the translated text.
                    Text(tr("search.groupMemberCount").replace("{n}", group.memberCount.toString()))
                    if (group.description.isNotBlank()) {
                        Text(
                            text = group.description,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    HorizontalDivider()
                    // Groups needing approval offer two routes, a request message or an invite
                    // link. Other groups accept only an invite link.
                    if (group.requireJoinApproval) {
                        Text(tr("search.joinApprovalRequired"))
                        OutlinedTextField(
                            value = joinMessage,
                            onValueChange = { joinMessage = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(tr("search.joinMessagePlaceholder")) },
                            maxLines = 3,
                        )
                        HorizontalDivider()
                        Text(
                            tr("search.orUseInviteLink"),
                            style = MaterialTheme.typography.bodySmall,
                        )
                        OutlinedTextField(
                            value = joinInviteLink,
                            onValueChange = { joinInviteLink = it; joinError = null },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(tr("search.inviteLinkPlaceholder")) },
                            singleLine = true,
                        )
                    } else {
                        Text(tr("search.inviteLinkRequired"))
                        OutlinedTextField(
                            value = joinInviteLink,
                            onValueChange = { joinInviteLink = it; joinError = null },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(tr("search.inviteLinkPlaceholder")) },
                            singleLine = true,
                        )
                    }
                    if (joinError != null) {
                        Text(
                            joinError ?: "",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val link = joinInviteLink.trim()
                    if (group.requireJoinApproval && link.isEmpty()) {
                        // Approval is required and no link was entered, so a join request is sent.
                        // A message that is blank after trimming is sent as null.
                        scope.launch {
                            submitJoinRequest(appState, group,
                                message = joinMessage.trim().takeIf { it.isNotBlank() },
                                onReset = resetJoinState,
                                onError = { joinError = it },
                            )
                        }
                    } else {
                        // A link is mandatory here. An empty link sets the error and
                        // return@TextButton leaves only this click handler, so the dialog stays
                        // open.
                        if (link.isEmpty()) {
                            joinError = I18n.get("search.pleaseEnterInviteLink")
                            return@TextButton
                        }
                        // The trimmed link is used, and the searched group is passed as the
                        // fallback for joinByInviteLink.
                        scope.launch {
                            joinByInviteLink(appState, link, group,
                                onOpenGroupDetail = onOpenGroupDetail,
                                onReset = resetJoinState,
                                onError = { joinError = it },
                            )
                        }
                    }
                }) {
                    // Repeats the confirm handler's test, so the label says "request" exactly when
                    // the click would call submitJoinRequest.
                    Text(if (group.requireJoinApproval && joinInviteLink.trim().isEmpty()) tr("search.requestJoinButton") else tr("search.joinButton"))
                }
            },
            dismissButton = {
                TextButton(onClick = resetJoinState) { Text(tr("common.cancel")) }
            },
        )
    }
}

/** Sends a request to join [group] (with an optional [message]); the dialog closes when it is sent. */
private suspend fun submitJoinRequest(appState: AppState, group: Group, message: String?, onReset: () -> Unit, onError: (String) -> Unit) {
    // On success the dialog closes and a transient message is emitted; a response status of
    // "already_pending" selects a different text. On failure the dialog stays open with the error
    // shown.
    appState.api.requestJoinGroup(group.id, message)
        .onSuccess {
            onReset()
            appState.emitTransient(I18n.get(if (it.status == "already_pending") "search.joinAlreadyPending" else "search.joinRequestSent"))
        }
        .onFailure { onError(I18n.get("search.joinRequestFailed").replace("{msg}", it.message.orEmpty())) }
}

/** Joins [group] by a pasted invite link; once joined its page opens, a pending join only closes the dialog. */
private suspend fun joinByInviteLink(
    appState: AppState,
    link: String,
    group: Group,
    onOpenGroupDetail: (Group) -> Unit,
    onReset: () -> Unit,
    onError: (String) -> Unit,
) {
    // acceptInvite is wrapped in runCatching because its failures arrive as exceptions, unlike the
    // api calls that return Result.
    runCatching { appState.acceptInvite(link) }
        .onSuccess {
            // "joined" resets before navigating and opens the group returned with the response,
            // falling back to the searched group. The two pending statuses only close the dialog.
            // Any other status keeps the dialog open with that status in the error text.
            when (it.status) {
                "joined" -> { onReset(); onOpenGroupDetail(it.group ?: group) }
                "pending", "already_pending" -> {
                    onReset()
                    appState.emitTransient(I18n.get(if (it.status == "already_pending") "search.joinAlreadyPending" else "search.joinRequestSent"))
                }
                else -> onError(I18n.get("search.joinFailedUnknownStatus").replace("{status}", it.status))
            }
        }
        .onFailure { onError(I18n.get("search.joinFailed").replace("{msg}", it.message.orEmpty())) }
}

/** 对话命中：已知群走 onOpenGroupDetail，否则 onOpenChat。 */
internal fun openConv(
    groupIndex: Map<Long, Group>,
    onOpenChat: (Long, String) -> Unit,
    onOpenGroupDetail: (Group) -> Unit,
    c: Conversation,
) {
    // Conversations of type 2 take the group path. A type-2 conversation missing from groupIndex
    // still opens as a chat, named by the group fallback template when its own name is empty, e.g.
    // id 42 fills {id} with "42".
    if (c.type == 2) {
        val g = groupIndex[c.id]
        if (g != null) onOpenGroupDetail(g)
        else onOpenChat(c.id, c.name.ifEmpty { I18n.get("search.groupFallbackName").replace("{id}", "${c.id}") })
        return
    }
    // Any other type opens a chat. An empty name falls back to the conversation template with the
    // id filled in.
    onOpenChat(c.id, c.name.ifEmpty { I18n.get("search.convFallbackName").replace("{id}", "${c.id}") })
}

/**
 * Draws one message hit as a clickable row with a 52 dp circular avatar, a one-line title with a
 * timestamp, and up to two lines of message body.
 */
@Composable
internal fun MessageHitItem(
    title: String,
    conversation: Conversation?,
    body: String,
    timestamp: Long,
    client: HttpClient,
    onClick: () -> Unit,
) {
    val isGroup = (conversation?.type ?: 0) == 2
    // For a non-group conversation with a non-zero otherUserId, the colour is seeded by that user
    // id; otherwise by the conversation id, or 0 when no conversation was found. The !! is reached
    // only after the elvis check found conversation non-null.
    val avatarId = if (!isGroup && (conversation?.otherUserId ?: 0L) != 0L) conversation!!.otherUserId else (conversation?.id ?: 0L)
    val avatarColor = avatarColorFor(avatarId)
    // The first character of the title, uppercased. An empty title gives "?".
    val initial = title.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    val fallbackAvatar: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(avatarColor),
            contentAlignment = Alignment.Center,
        ) {
            Text(initial, color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The remote image is used only for a non-blank avatarUrl. The same letter avatar is
        // handed to RemoteImage as its fallback.
        if (conversation != null && conversation.avatarUrl.isNotBlank()) {
            RemoteImage(
                url = conversation.avatarUrl,
                httpClient = client,
                contentDescription = null,
                modifier = Modifier.size(52.dp).clip(CircleShape),
                fallback = { fallbackAvatar() },
            )
        } else {
            fallbackAvatar()
        }
        Spacer(Modifier.width(12.dp))
        // The column takes the width left after avatar and spacer. Inside it, the weighted title
        // ellipsizes so the timestamp keeps its full width.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    text = platformLocalDateTimeOfEpochSeconds(timestamp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.height(3.dp))
            Text(
                text = body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** 子页 header：返回按钮 + 标题 + 可选 subtitle 第二行，顶部留出 statusBars insets。 */
@Composable
fun SubPageHeader(
    title: String,
    backDesc: String,
    onBack: () -> Unit,
    subtitle: String? = null,
) {
    // 主题化 surface 背景 + 顶部 statusBars insets
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(end = 12.dp, top = 4.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Row has no start padding, so the back button's own touch area sets the left inset.
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = backDesc,
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
        // weight(1f) lets the titles take the remaining width and ellipsize at one line each.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or blank subtitle leaves a single-line header.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** 柔和搜索框——surfaceVariant 软底 + 搜索图标 + 输完后显示 ⊗ 清空按钮。
 *  文字输入用 BasicTextField，placeholder 写在 decorationBox 里。 */
@Composable
fun SoftSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    clearDesc: String,
    modifier: Modifier = Modifier,
    requester: androidx.compose.ui.focus.FocusRequester? = null,
) {
    // Fixed 44 dp height, clipped to 12 dp corners, on surfaceVariant at 60% opacity. The end
    // padding is smaller because the clear button brings its own 32 dp box.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
            .padding(start = 12.dp, end = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // LEAD ICON：搜索图标
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(8.dp))
        // Single-line field with the keyboard's Search action key. Focus is wired only when a
        // requester is given.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                // 没传 requester 时不挂 focusRequester
                .then(if (requester != null) Modifier.focusRequester(requester) else Modifier),
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyMedium.copy(
                color = MaterialTheme.colorScheme.onSurface,
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            cursorBrush = androidx.compose.ui.graphics.SolidColor(
                MaterialTheme.colorScheme.primary,
            ),
            decorationBox = { inner ->
                // inner 是输入区本身（含 cursor + 用户输入文字）；
                // 外包一层 Box 叠上 placeholder Text——当 value 空时显示、否则不渲染。
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                    // The placeholder is emitted before inner(), so it is drawn underneath and the
                    // cursor sits over it. It is removed as soon as value has any character.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    inner()
                }
            },
        )
        // TRAILING：清空 ⊗ 按钮（有字时显示）
        if (value.isNotEmpty()) {
            // Clearing calls onValueChange with an empty string, so the caller's state decides
            // what happens; in SearchScreen it shows the empty hint at once.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .clickable { onValueChange("") },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = clearDesc,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(18.dp),
                )
            }
        } else {
            // When empty, a 6 dp spacer replaces the 32 dp clear button, so the text field widens
            // by the difference.
            Spacer(Modifier.width(6.dp))
        }
    }
}

/**
 * Emits group search rows from a MutableState list, marking each row joined by its convId in
 * groupByConvId. Rows load images with appState.api.mediaClient rather than appState.httpClient.
 * The click action is a JoinOrOpenGroupAction built from the row's data and the dialog's state
 * holders.
 */
fun LazyListScope.groupResultItems(
    appState: AppState,
    groupByConvId: Map<Long, Group>,
    onOpenGroupDetail: (Group) -> Unit,
    joinTargetGroup: MutableState<Group?>,
    joinLink: MutableState<String>,
    joinError: MutableState<String?>,
    groupResults: MutableState<List<Group>>,
) {
    itemsIndexed(groupResults.value) { global, g ->
        val joined = groupByConvId.containsKey(g.convId)
        GroupSearchItem(
            group = g,
            mediaClient = appState.api.mediaClient,
            joined = joined,
            onClick = remember(joined, groupByConvId, g, onOpenGroupDetail) {
                JoinOrOpenGroupAction(
                    joined = joined,
                    group = g,
                    groupByConvId = groupByConvId,
                    onOpenGroupDetail = onOpenGroupDetail,
                    joinTargetGroupState = joinTargetGroup,
                    joinLinkState = joinLink,
                    joinErrorState = joinError,
                )
            }
        )
        // Dividers go between rows only. With 3 results, indices 0 and 1 get a divider and index 2
        // does not.
        if (global < groupResults.value.lastIndex) {
            RowDivider(start = 80)
        }
    }
}
