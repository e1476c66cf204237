/*
 * Shows the media, files and links shared in one conversation as five tabs, each backed by its own
 * MediaPager that is rebuilt whenever convId changes. Counts for the tab pills are fetched once
 * per conversation. Selecting a tab loads that tab's first page. Image and video tabs render a
 * grid whose click index points into the flattened viewer list. The other three tabs render lists,
 * and every tab asks its pager for more as the user scrolls near the end. The screen-level states
 * viewerIndex and pendingForward decide whether the full-screen MediaViewer or the
 * ForwardPickerSheet is drawn over the Scaffold, and the viewer's callbacks always clear
 * viewerIndex before handing off.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.MediaCounts
import im.hermes.client.model.Message
import kotlinx.coroutines.launch

/**
 * Formats seconds as minutes and zero-padded seconds, never rolling over into hours; negative
 * input is clamped first, so 125 gives "2:05", 3725 gives "62:05" and -3 gives "0:00".
 */
internal fun fmtGridDuration(totalSeconds: Int): String {
    val s = totalSeconds.coerceAtLeast(0)
    return "${s / 60}:${(s % 60).toString().padStart(2, '0')}"
}

/**
 * 会话媒体看板：5 个 Tab（图片 / 视频 / 音频 / 文件 / 链接）。
 */
@Composable
fun ConversationMediaScreen(
    state: AppState,
    convId: Long,
    convName: String,
    onBack: () -> Unit,
    onJumpToMsg: (Long) -> Unit = {},
    initialTab: Int = 0,
) {
    val appState = state
    val onOpenMessage = onJumpToMsg
    // The scope is tied to this composition, so forward and media-action coroutines launched from
    // it are cancelled when the screen leaves composition; every pager also receives it.
    val scope = rememberCoroutineScope()
    // 每个 tab 一份分页器；convId 变化时重建。
    val imagePager = remember(convId) { MediaPager(appState, convId, "image", scope) }
    val videoPager = remember(convId) { MediaPager(appState, convId, "video", scope) }
    val audioPager = remember(convId) { MediaPager(appState, convId, "audio", scope) }
    val filePager = remember(convId) { MediaPager(appState, convId, "file", scope) }
    val linkPager = remember(convId) { MediaPager(appState, convId, "link", scope) }
    // Stays null until the counts request succeeds; on failure it remains null and the pills show
    // their bare labels.
    val countsState = remember(convId) { mutableStateOf<MediaCounts?>(null) }
    // Keyed on convId like countsState, so switching conversation refetches and writes into the
    // freshly remembered state.
    LaunchedEffect(convId) {
        appState.api.getConversationMediaCounts(convId).onSuccess { countsState.value = it }
    }

    // Clamping keeps an out-of-range argument valid, for example 7 becomes 4 and -1 becomes 0;
    // keying on convId resets the selection to initialTab for a new conversation.
    var tab by remember(convId) { mutableStateOf(initialTab.coerceIn(0, 4)) }
    // Runs on first composition, on a switch to another conversation and on every tab change,
    // including a return to an already visited tab. loadFirstPage is therefore called again each
    // time, and what that does is up to MediaPager.
    LaunchedEffect(convId, tab) {
        when (tab) {
            0 -> imagePager.loadFirstPage()
            1 -> videoPager.loadFirstPage()
            2 -> audioPager.loadFirstPage()
            3 -> filePager.loadFirstPage()
            4 -> linkPager.loadFirstPage()
        }
    }

    // media viewer：当前图片或视频 tab 的条目摊平后供全屏左右滑动。
    val imageItems = imagePager.items
    val videoItems = videoPager.items
    // Rebuilt on every recomposition from the active grid tab's pager, so the index a MediaGrid
    // click reports is the same position the viewer opens at; list tabs get an empty list, which
    // also keeps the viewer closed.
    val mergedMediaItems = when (tab) {
        0 -> flattenToMediaViewerItems(imageItems)
        1 -> flattenToMediaViewerItems(videoItems)
        else -> emptyList()
    }
    // Null means the viewer is closed; any non-null value opens it at that position in
    // mergedMediaItems.
    var viewerIndex by remember { mutableStateOf<Int?>(null) }
    // Only tabs 0 and 1 can open the viewer, so this yields the video pager on the video tab and
    // the image pager on the image tab.
    val currentPager = if (tab == 1) videoPager else imagePager

    // forward picker state（共享 ForwardPickerSheet）
    var pendingForward by remember { mutableStateOf<Message?>(null) }
    // Kept as a State rather than a delegated value so isMine and forwardMessageTo read the
    // current user at call time, not the value captured at composition.
    val currentUserState = appState.currentUser.collectAsState()
    val conversations by appState.conversations.collectAsState()

    Scaffold(
        topBar = {
            SubPageHeader(
                title = convName,
                backDesc = tr("convMedia.back"),
                onBack = onBack,
                subtitle = tr("convMedia.subtitle"),
            )
        },
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            val counts = countsState.value
            // Horizontal scrolling lets all five pills stay on one line on narrow screens.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each pill only assigns tab; loading follows from LaunchedEffect(tab) and the
                // body below switches on the same value.
                MediaTabPill(tab == 0, Icons.Filled.PhotoLibrary, tabLabel(tr("convMedia.tabImage"), counts?.image)) { tab = 0 }
                MediaTabPill(tab == 1, Icons.Filled.Videocam, tabLabel(tr("convMedia.tabVideo"), counts?.video)) { tab = 1 }
                MediaTabPill(tab == 2, Icons.Filled.MusicNote, tabLabel(tr("convMedia.tabMusic"), counts?.audio)) { tab = 2 }
                MediaTabPill(tab == 3, Icons.AutoMirrored.Filled.InsertDriveFile, tabLabel(tr("convMedia.tabFile"), counts?.file)) { tab = 3 }
                MediaTabPill(tab == 4, Icons.Filled.Link, tabLabel(tr("convMedia.tabLink"), counts?.link)) { tab = 4 }
            }
            // Both grid tabs receive mergedMediaItems, which was built from the same tab value, so
            // the list always matches the pager passed alongside it.
            when (tab) {
                0 -> MediaGrid(imagePager, mergedMediaItems, appState, convId, onItemClick = { idx -> viewerIndex = idx })
                1 -> MediaGrid(videoPager, mergedMediaItems, appState, convId, onItemClick = { idx -> viewerIndex = idx })
                2 -> AudioList(audioPager, onOpenMessage = onOpenMessage)
                3 -> FileList(filePager, onOpenMessage = onOpenMessage)
                4 -> LinkList(linkPager, onOpenMessage = onOpenMessage)
            }
        }
    }

    // media viewer（图片/视频统一的全屏查看）
    val currentIndex = viewerIndex
    // The index is clamped because the list can shrink while the viewer is open, for example index
    // 12 against 10 items opens item 9.
    if (currentIndex != null && mergedMediaItems.isNotEmpty()) {
        // Every callback sets viewerIndex to null first, so the viewer is dismissed before
        // navigating to the chat, opening the forward sheet or launching mediaAction.
        MediaViewer(
            items = mergedMediaItems,
            initialPage = currentIndex.coerceIn(0, mergedMediaItems.size - 1),
            appState = appState,
            convId = convId,
            onClose = { viewerIndex = null },
            onJumpToMessage = { msgId ->
                viewerIndex = null
                onOpenMessage(msgId)
            },
            onForward = { msg ->
                viewerIndex = null
                pendingForward = msg
            },
            onRecall = { msg ->
                viewerIndex = null
                scope.launch { deleteMessageFromPager(appState, convId, msg, currentPager) }
            },
            canRecall = { msg ->
                val me = currentUserState.value
                me != null && msg.senderId == me.id
            },
        )
    }

    // forward picker（共享 ForwardPickerSheet）
    pendingForward?.let { msg ->
        ForwardPickerSheet(
            conversations = conversations,
            onDismiss = { pendingForward = null },
            onConfirm = { targetConvs ->
                val m = msg
                pendingForward = null
                scope.launch {
                    // Uses m, captured before pendingForward was cleared, and runs in the screen
                    // scope after the sheet has already closed.
                    forwardMessageWithSender(m, appState, convId, targetConvs, currentUserState)
                }
            },
        )
    }
}

/**
 * A count is appended only when it is known and positive, so ("Images", 12) gives "Images 12"
 * while null or 0 gives just "Images".
 */
private fun tabLabel(label: String, count: Int?): String =
    if (count != null && count > 0) "$label $count" else label

/**
 * Draws a three-column grid of the merged viewer items and asks the pager for more as the last
 * visible cell moves; clicks report the cell index.
 */
@Composable
private fun MediaGrid(
    pager: im.hermes.client.ui.MediaPager,
    list: List<MediaViewerItem>,
    appState: AppState,
    convId: Long,
    onItemClick: (Int) -> Unit,
) {
    // Emptiness is judged on the merged list, showing a spinner while the pager is loading and the
    // empty hint otherwise; the early return skips creating grid state.
    if (list.isEmpty()) {
        if (pager.loading) {
            LoadingBoxLocal()
        } else {
            EmptyHintLocal(tr("convMedia.emptyMedia"))
        }
        return
    }
    val gridState = rememberLazyGridState()

    // 根据最后一条可见 index 决定是否拉下一页。
    LaunchedEffect(gridState) {
        // Emits the index of the last laid-out cell, or -1 before anything is visible;
        // snapshotFlow emits only when that value changes, so the pager collector runs once per new
        // position.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect(MediaGridPagerCollector(list, pager))
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        state = gridState,
        modifier = Modifier.fillMaxSize().padding(horizontal = 13.dp, vertical = 4.dp),
    ) {
        // The key joins seq, mediaKey (or thumbnailKey when mediaKey is blank) and the index, so
        // entries sharing seq and key stay distinct, for example "42-k-0" and "42-k-1".
        items(list.size, key = { idx ->
            val item = list[idx]
            "${item.seq}-${item.mediaKey.ifBlank { item.thumbnailKey }}-$idx"
        }) { idx ->
            MediaGridItemContent(
                items = list,
                index = idx,
                onOpen = onItemClick,
                appState = appState,
                convId = convId,
            )
        }
        // 还有下一页时在底部追加一个占满整行的 footer 项
        if (pager.hasMore) {
            // While the pager reports more pages, an empty cell spanning the full row of three
            // columns is appended after the items.
            item(span = { GridItemSpan(maxLineSpan) }) {}
        }
    }
}

/**
 * Lists file messages straight from pager.items with the same empty, loading and paging handling
 * as the grid, using the two-argument loadMoreIfNearEnd.
 */
@Composable
private fun FileList(pager: im.hermes.client.ui.MediaPager, onOpenMessage: (Long) -> Unit) {
    val mediaItems = pager.items
    if (mediaItems.isEmpty()) {
        if (pager.loading) LoadingBoxLocal() else EmptyHintLocal(tr("convMedia.emptyFile"))
        return
    }
    val listState = rememberLazyListState()
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect(FileListLoadMoreCollector(pager))
    }
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize().padding(top = 6.dp)) {
        // The message id is the key, with "seq-N" used when the id is blank, for example an empty
        // id with seq 7 gives "seq-7".
        items(mediaItems.size, key = { idx ->
            val it = mediaItems[idx]; if (it.id.isBlank()) "seq-${it.seq}" else it.id
        }) { idx ->
            FileListItemContent(mediaItems, mediaItems, onOpenMessage)(this, idx)
        }
        // 还有下一页时在底部追加 footer 项
        if (pager.hasMore) {
            item {}
        }
    }
}

/**
 * Same structure as FileList, but rows are drawn by AudioRow and the empty hint is the music text.
 */
@Composable
private fun AudioList(pager: im.hermes.client.ui.MediaPager, onOpenMessage: (Long) -> Unit) {
    val mediaItems = pager.items
    if (mediaItems.isEmpty()) {
        if (pager.loading) LoadingBoxLocal() else EmptyHintLocal(tr("convMedia.emptyMusic"))
        return
    }
    val listState = rememberLazyListState()
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect(AudioListLoadMoreCollector(pager))
    }
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize().padding(top = 6.dp)) {
        items(mediaItems.size, key = { idx ->
            val it = mediaItems[idx]; if (it.id.isBlank()) "seq-${it.seq}" else it.id
        }) { idx ->
            AudioListItemContent(mediaItems, mediaItems, onOpenMessage)(this, idx)
        }
        if (pager.hasMore) {
            item {}
        }
    }
}

/**
 * Same structure as FileList, but rows are drawn by LinkRow and the empty hint is the link text.
 */
@Composable
private fun LinkList(pager: im.hermes.client.ui.MediaPager, onOpenMessage: (Long) -> Unit) {
    val mediaItems = pager.items
    if (mediaItems.isEmpty()) {
        if (pager.loading) LoadingBoxLocal() else EmptyHintLocal(tr("convMedia.emptyLink"))
        return
    }
    val listState = rememberLazyListState()
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect(LinkListLoadMoreCollector(pager))
    }
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize().padding(top = 6.dp)) {
        items(mediaItems.size, key = { idx ->
            val it = mediaItems[idx]; if (it.id.isBlank()) "seq-${it.seq}" else it.id
        }) { idx ->
            LinkListItemContent(mediaItems, mediaItems) { onOpenMessage(it.seq) }(this, idx)
        }
        if (pager.hasMore) {
            item {}
        }
    }
}

@Composable
private fun LoadingBoxLocal() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
private fun EmptyHintLocal(s: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(s, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun MediaTabPill(
    active: Boolean,
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    // The active pill gets a 16% primary fill with primary content; an inactive pill gets a 60%
    // surfaceVariant fill with onSurfaceVariant content.
    val (bg, fg) = if (active) {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.16f) to MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f) to MaterialTheme.colorScheme.onSurfaceVariant
    }
    // Clipping comes before background and clickable so both the fill and the ripple follow the
    // rounded shape; padding comes after clickable so the inner spacing is part of the touch area.
    Row(
        modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description is set because the text label beside the icon carries the
        // meaning.
        Icon(icon, null, modifier = Modifier.size(18.dp), tint = fg)
        Spacer(Modifier.width(6.dp))
        Text(label, color = fg,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Draws one row of a grouped card: only the first row rounds its top corners and only the last
 * rounds its bottom, so three rows read as one card and a single row is rounded on all four
 * corners.
 */
@Composable
internal fun MediaInfoRow(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    first: Boolean,
    last: Boolean,
    onClick: () -> Unit,
) {
    val topCorner = if (first) 16.dp else 0.dp
    val bottomCorner = if (last) 16.dp else 0.dp
    // Outer padding is applied before clip, so the 16dp margin stays outside the rounded
    // background.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            .clip(
                RoundedCornerShape(
                    topStart = topCorner, topEnd = topCorner,
                    bottomStart = bottomCorner, bottomEnd = bottomCorner,
                ),
            )
            .background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AvatarFallbackBubble(
                size = 40.dp,
                icon = icon,
            )
            Spacer(Modifier.width(12.dp))
            // Weight gives the text column the space left after the icon, which lets long titles
            // ellipsize instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Null or blank subtitles are dropped entirely, so the title sits alone.
                if (!subtitle.isNullOrBlank()) {
                    Text(subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // A divider is drawn under every row except the last, so none appears at the card's bottom
        // edge.
        if (!last) {
            RowDivider(64)
        }
    }
}

internal fun extractFirstUrl(text: String): String? {
    return text.split(Regex("\\s+"))
        .firstOrNull { it.startsWith("http://") || it.startsWith("https://") }
}

/**
 * Uses 1024-based units and truncates to one decimal, so 1536 gives "1.5 KB", 1000 gives "1000 B"
 * and 1048575 gives "1023.9 KB"; values below 1024, negatives included, print as plain bytes.
 */
internal fun formatBytesLocal(bytes: Long): String {
    val kb = 1024.0; val mb = kb * 1024; val gb = mb * 1024
    val d = bytes.toDouble()
    return when {
        d < kb -> "$bytes B"
        d < mb -> "${(d / kb * 10).toInt() / 10.0} KB"
        d < gb -> "${(d / mb * 10).toInt() / 10.0} MB"
        else -> "${(d / gb * 10).toInt() / 10.0} GB"
    }
}
