/*
 * Turns chat messages into a flat list of viewable media pages, shows them in a full-screen
 * zoomable pager dialog, and forwards a message to several conversations.
 * flattenToMediaViewerItems builds the MediaViewerItem list that MediaViewer pages over. Each page
 * keeps its source message, so the toolbar's jump, forward, save and recall actions act on the
 * message behind the visible page. Zoom, pan, toolbar visibility, the video to play and the save
 * status are single pieces of state shared by all pages of one viewer, and zoom is reset whenever
 * the current page changes. performForward is a standalone suspend helper that sends to each
 * target in turn and then reloads the conversation list once.
 */
package im.hermes.client.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Forward
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.AlbumAttachment
import im.hermes.client.model.Conversation
import im.hermes.client.model.ForwardFrom
import im.hermes.client.model.Message
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * One lenient decoder reused for every album; ignoreUnknownKeys lets attachment entries with extra
 * fields still decode instead of failing the whole album.
 */
private val mediaViewerAlbumJson = Json { ignoreUnknownKeys = true }

/**
 * Forwards [msg] to every conversation in [targets]; media is forwarded by
 * reference. A failed send to one target does not stop the rest. Forwards
 * into the source conversation are appended to it locally, and the
 * conversation list is reloaded afterwards.
 */
internal suspend fun performForward(
    appState: AppState,
    srcConvId: Long,
    msg: Message,
    targets: List<Conversation>,
    senderName: String,
) {
    // Built once and attached to every target's send, so all forwards point back to the same
    // source conversation, seq and sender name.
    val from = ForwardFrom(srcConvId, msg.seq, senderName)
    // Only these three types count as media here; any other type falls to the skip branch unless
    // it is non-blank text.
    val isMedia = msg.type in setOf("image", "video", "file")
    // Both conditions must hold. For example, an image whose mediaKey is blank is not
    // referenceable and is skipped for every target.
    val referenceable = msg.mediaKey.isNotBlank() && isMedia
    targets.forEach { target ->
        val sent = when {
            // Branch order matters: text is tested first. A text message with blank content is not
            // referenceable either, because "text" is not a media type, so it lands in the skip
            // branch.
            msg.type == "text" && msg.content.isNotBlank() ->
                appState.api.sendMessage(
                    target.id, msg.content,
                    forwardedFrom = from,
                )
            // Encrypted media take their keys along, sealed for the target.
            referenceable && msg.e2ee -> appState.forwardEncryptedMedia(srcConvId, msg, target.id, from)
            // Unencrypted media are re-sent by their existing server keys and metadata, so the
            // file is not uploaded again.
            referenceable ->
                appState.api.forwardMediaMessage(
                    target.id, msg.type, msg.mediaKey, msg.thumbnailKey,
                    msg.fileName, msg.fileSize, msg.width, msg.height, from,
                )
            else -> return@forEach
        }
        // A null result or a failed Result is ignored and the loop moves on to the next target.
        // Only a successful forward back into the source conversation is appended locally, using
        // the message returned by the server.
        if (sent?.isSuccess == true) {
            val forwarded = sent.getOrThrow()
            if (target.id == srcConvId) appState.appendMessage(srcConvId, forwarded)
        }
    }
    // Runs once after all targets, even when every send failed or was skipped.
    appState.loadConversations()
}

/**
 * Expands a message list into the flat page list the viewer pages over. An
 * image/video message is one page; an album message is one page per
 * attachment, parsed from the `content` JSON array. Other message types do not
 * contribute pages.
 */
internal fun flattenToMediaViewerItems(messages: List<Message>): List<MediaViewerItem> =
    buildList {
        // Pages follow the message order, and album attachments follow their array order, so page
        // indices line up with the chat's order.
        messages.forEach { msg ->
            when (msg.type) {
                "image" -> add(MediaViewerItem(
                    msg.seq, msg.mediaKey, msg.thumbnailKey, false,
                    msg.width, msg.height, e2ee = msg.e2ee, srcMsg = msg,
                ))
                "video" -> add(MediaViewerItem(
                    msg.seq, msg.mediaKey, msg.thumbnailKey, true,
                    msg.width, msg.height, msg.duration, msg.e2ee, srcMsg = msg,
                ))
                "album" -> {
                    // Any decode failure, such as malformed or blank content, is turned into an
                    // empty list rather than thrown, and that takes the fallback branch below.
                    val atts = try {
                        mediaViewerAlbumJson.decodeFromString(
                            ListSerializer(AlbumAttachment.serializer()), msg.content,
                        )
                    } catch (_: Throwable) { emptyList() }
                    if (atts.isEmpty()) {
                        // No attachments parsed — fall back to the message's
                        // own media so the viewer never dead-ends.
                        add(MediaViewerItem(
                            msg.seq, msg.mediaKey, msg.thumbnailKey, false,
                            msg.width, msg.height, e2ee = msg.e2ee, srcMsg = msg,
                        ))
                    } else {
                        // Every attachment page shares the album's seq, e2ee flag and source
                        // message. An album with 3 attachments therefore yields 3 pages that all
                        // jump to, forward or recall the same album message.
                        atts.forEach { att ->
                            add(MediaViewerItem(
                                msg.seq, att.mediaKey, att.thumbnailKey, false,
                                att.width, att.height, e2ee = msg.e2ee, srcMsg = msg,
                            ))
                        }
                    }
                }
            }
        }
    }

/**
 * Full-screen, unified media viewer used by both single-image/video messages
 * and album messages. Supports horizontal paging across all images/videos,
 * E2EE media, pinch-to-zoom, pan, double-tap zoom, video preview, and
 * per-page save/jump/forward/recall actions driven off the page's source
 * [MediaViewerItem.srcMsg].
 */
@Composable
internal fun MediaViewer(
    items: List<MediaViewerItem>,
    initialPage: Int,
    appState: AppState,
    convId: Long,
    onClose: () -> Unit,
    onJumpToMessage: (Long) -> Unit,
    /** Forward the page's source message. Null hides the forward button. */
    onForward: ((Message) -> Unit)? = null,
    /** Recall the page's source message. Null hides the recall button. */
    onRecall: ((Message) -> Unit)? = null,
    /** Whether the current user is allowed to recall a message. */
    canRecall: (Message) -> Boolean = { false },
) {
    // With no pages, the viewer asks to be closed and renders nothing; this also keeps the
    // coerceIn below from receiving an empty range.
    if (items.isEmpty()) { onClose(); return }
    // The requested page is clamped into range. With 3 items, 7 becomes 2 and -1 becomes 0.
    val pagerState = rememberPagerState(
        initialPage = initialPage.coerceIn(0, items.size - 1),
        pageCount = { items.size },
    )

    // Zoom / pan state. A single scale drives the current page's graphicsLayer;
    // a scale > 1 also locks the pager against swipes so a pan never turns the
    // page.
    var scale by remember { mutableStateOf(1f) }
    // Translation of the current page, in layout pixels; it is kept at zero whenever the page is
    // effectively unzoomed.
    var offset by remember { mutableStateOf(Offset.Zero) }
    // Toolbar visibility; the transform gesture hides it while the page is zoomed and shows it
    // again at scale 1.
    var showControls by remember { mutableStateOf(true) }
    // Local file path and aspect ratio of the video to play; a non-null value opens the preview
    // dialog below.
    var playVideo by remember { mutableStateOf<Pair<String, Float>?>(null) }
    // Status text returned by the last save, shown at the bottom until the next save replaces it.
    var msg by remember { mutableStateOf<String?>(null) }
    // Guards the save button so that overlapping saves are not started.
    var saving by remember { mutableStateOf(false) }

    // Reset zoom state whenever the user moves to a different page.
    LaunchedEffect(pagerState.currentPage) { scale = 1f; offset = Offset.Zero }

    // Scope tied to the viewer's composition; saves and decryptions launched from it are cancelled
    // when the viewer leaves composition.
    val scope = rememberCoroutineScope()

    // Back closes the viewer.
    PlatformBackHandler(true) { onClose() }

    // Turning off the platform default width lets the dialog content fill the whole screen.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // The 1.01 threshold tolerates float drift after pinching back to 1, and it matches
            // the checks in the transform gesture.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                // Swiping pages is only meaningful when the page is unzoomed; a
                // zoomed image pans instead (see graphicsLayer below).
                userScrollEnabled = scale <= 1.01f,
            ) { index ->
                val item = items[index]
                val isVideo = item.isVideo
                // Resolve the page's image URL, keyed on the image key: the
                // thumbnail for videos, otherwise the media (or its thumbnail).
                val serverKey = if (isVideo) item.thumbnailKey
                    else if (item.mediaKey.isNotBlank()) item.mediaKey else item.thumbnailKey
                // Keyed on serverKey so a different image key starts from a fresh state; plainUrl
                // is used immediately when it is already known.
                val url = remember(serverKey) { mutableStateOf(item.plainUrl) }
                // Re-runs whenever serverKey changes. For e2ee pages the URL is cleared, so the
                // RemoteImage branch is never taken for them.
                LaunchedEffect(serverKey) {
                    val currentMediaUrl = item.plainUrl
                    if (item.e2ee) {
                        // Encrypted media is shown by E2EEMediaImage instead.
                        url.value = null
                    } else if (currentMediaUrl != null) {
                        url.value = currentMediaUrl
                    } else if (serverKey.isNotBlank()) {
                        // On failure getOrNull yields null. Since plainUrl was null in this
                        // branch, the page keeps showing its spinner.
                        url.value = appState.api.getMediaUrl(serverKey).getOrNull()?.url
                    }
                }
                // Local file of the video once it is available.
                val localVideo = remember(item.mediaKey) { mutableStateOf<String?>(null) }
                if (isVideo) {
                    // snapshotFlow re-emits whenever snapshot state read inside the block changes,
                    // so localVideo follows the decrypted-file entry for this key as it appears or
                    // changes.
                    LaunchedEffect(item.mediaKey) {
                        snapshotFlow {
                            appState.decryptedFiles[item.mediaKey]?.absolutePath
                        }.collect { localVideo.value = it }
                    }
                }
                // Computed per page, so only the visible page applies the shared scale and offset;
                // neighbouring pages drawn during a swipe stay unscaled.
                val isCurrent = index == pagerState.currentPage
                Box(
                    Modifier.fillMaxSize()
                        .pointerInput(Unit) {
                            // Each pinch multiplies the scale, clamped to 1..5; for example, scale
                            // 2 with a zoom factor of 3 gives 6, which is clamped to 5. Pan
                            // accumulates only while zoomed, and a return to scale 1 recentres the
                            // page.
                            detectTransformGestures { _, pan, zoom, _ ->
                                val newScale = (scale * zoom).coerceIn(1f, 5f)
                                scale = newScale
                                offset = if (newScale <= 1.01f) Offset.Zero else offset + pan
                                showControls = scale <= 1.01f
                            }
                        }
                        .pointerInput(Unit) {
                            // Double-tap toggles: above 1.05 it returns to 1, otherwise it zooms
                            // to 2.5, and both cases recentre the page.
                            detectTapGestures(
                                onDoubleTap = {
                                    scale = if (scale > 1.05f) 1f else 2.5f
                                    offset = Offset.Zero
                                },
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    val resolved = url.value
                    // Reading scale and offset inside the graphicsLayer block lets zoom changes
                    // update only the layer's properties instead of rebuilding the page content.
                    val layerModifier = Modifier.fillMaxSize().graphicsLayer {
                        // Only the visible page zooms; neighbours keep scale 1.
                        val s = if (isCurrent) scale else 1f
                        scaleX = s; scaleY = s
                        if (isCurrent) { translationX = offset.x; translationY = offset.y }
                    }
                    // Encrypted pages draw through E2EEMediaImage with the shared layer modifier;
                    // for videos it is asked for the thumbnail only.
                    if (item.e2ee) {
                        E2EEMediaImage(
                            appState = appState,
                            convId = convId,
                            seq = item.seq,
                            modifier = layerModifier,
                            thumb = isVideo,
                            message = item.srcMsg,
                            scale = ContentScale.Fit,
                        )
                    } else if (resolved != null) {
                        // The loading slot shows a spinner only for images; a video page shows
                        // just its play button while the thumbnail loads.
                        RemoteImage(
                            resolved,
                            appState.api.mediaClient,
                            null,
                            layerModifier,
                            ContentScale.Fit,
                        ) {
                            if (!isVideo) CircularProgressIndicator(color = Color.White)
                        }
                    } else if (!isVideo) {
                        // An image page with no URL yet shows a spinner, while a video page with
                        // no URL shows only the play button on black.
                        CircularProgressIndicator(color = Color.White)
                    }
                    if (isVideo) {
                        // The video's aspect ratio is width over height, clamped to 0.3..3. For
                        // example, 1920x1080 gives about 1.78, 100x1000 gives 0.1 and is clamped
                        // to 0.3, and missing dimensions give 1.
                        val ratio = if (item.width > 0 && item.height > 0)
                            (item.width.toFloat() / item.height.toFloat()).coerceIn(0.3f, 3f)
                        else 1f
                        Icon(Icons.Filled.PlayArrow, tr("convMedia.play"),
                            modifier = Modifier.size(72.dp).clip(CircleShape)
                                .background(Color.Black.copy(alpha = 0.35f))
                                .clickable {
                                    // Encrypted videos are decrypted to a local
                                    // file and played from there.
                                    if (item.e2ee) {
                                        // Decryption runs off the click. The file name falls back
                                        // to the message content, then to an empty string; if
                                        // decryption fails, nothing plays.
                                        scope.launch {
                                            val file = appState.ensureDecrypted(
                                                item.mediaKey, item.e2ee, convId, item.seq, null,
                                                item.srcMsg?.fileName ?: item.srcMsg?.content ?: "",
                                            ).getOrNull()
                                            if (file != null) playVideo = file.absolutePath to ratio
                                        }
                                    } else {
                                        // Uses the local file already observed through
                                        // decryptedFiles, so playback starts without waiting.
                                        val local = localVideo.value
                                        if (local != null) playVideo = local to ratio
                                        else if (item.mediaKey.isNotBlank()) {
                                            // Not available locally yet: fetch
                                            // the full file first.
                                            scope.launch {
                                                // If the fetch fails, nothing happens; a blank
                                                // mediaKey means no fetch is attempted at all.
                                                appState.ensureDecrypted(item.mediaKey, mediaSizeHint = 0L)
                                                    .onSuccess { playVideo = it.absolutePath to ratio }
                                            }
                                        }
                                    }
                                }
                                .padding(12.dp),
                            tint = Color.White,
                        )
                    }
                }
            }

            // ---- Top action toolbar ----
            val pageItem = items[pagerState.currentPage.coerceIn(0, items.size - 1)]
            // May be null; the forward and recall buttons are then hidden, but jump and save stay
            // available.
            val srcMsg = pageItem.srcMsg
            // Tied to showControls, so the toolbar fades out while the page is zoomed.
            AnimatedVisibility(
                visible = showControls, modifier = Modifier.align(Alignment.TopCenter),
                enter = fadeIn(), exit = fadeOut(),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.35f))
                        .statusBarsPadding()
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Filled.ArrowBack, tr("common.back"), tint = Color.White)
                    }
                    Spacer(Modifier.size(4.dp))
                    // The counter is 1-based and appears only when there is more than one page,
                    // for example "2 / 5".
                    if (items.size > 1) {
                        Text(
                            "${pagerState.currentPage + 1} / ${items.size}",
                            color = Color.White, style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    // Jump to the exact message in the chat list.
                    IconButton(onClick = { onJumpToMessage(pageItem.seq) }) {
                        Icon(Icons.Filled.Reply, tr("search.jumpToMessage"), tint = Color.White)
                    }
                    // Forward this page's message to other conversations.
                    if (onForward != null && srcMsg != null) {
                        // Passes the whole source message, so forwarding from any attachment page
                        // of an album forwards the album message.
                        IconButton(onClick = { onForward(srcMsg) }) {
                            Icon(Icons.Filled.Forward, tr("common.forward"), tint = Color.White)
                        }
                    }
                    // Save the current page; the outcome is shown as a status line.
                    IconButton(onClick = {
                        if (!saving) {
                            // Set before the coroutine starts, so a second tap during a save hits
                            // the guard and is ignored.
                            saving = true
                            scope.launch {
                                // The returned string becomes the status line; saving is cleared
                                // only after the save finishes.
                                msg = saveMediaMessage(appState, convId, pageItem, srcMsg)
                                saving = false
                            }
                        }
                    }) {
                        Icon(Icons.Filled.Download, tr("convMedia.save"), tint = Color.White)
                    }
                    // Recall this page's message.
                    if (onRecall != null && srcMsg != null && canRecall(srcMsg)) {
                        // Shown only when a recall handler exists, the page has a source message
                        // and canRecall allows it.
                        IconButton(onClick = { onRecall(srcMsg) }) {
                            Icon(Icons.Filled.Delete, tr("common.recall"), tint = Color.White)
                        }
                    }
                }
            }

            // ---- Video preview dialog ----
            playVideo?.let { (path, ratio) ->
                Dialog(
                    onDismissRequest = { playVideo = null },
                    properties = DialogProperties(
                        usePlatformDefaultWidth = false,
                    ),
                ) {
                    // A nearly opaque backdrop laid over the viewer; it fills the screen because
                    // this dialog also disables the default width.
                    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.92f)),
                        contentAlignment = Alignment.Center) {
                        // The height is derived from the clamped ratio, so very tall or very wide
                        // videos still fit within bounds.
                        VideoNotePlayer(
                            path, Modifier.fillMaxWidth().aspectRatio(ratio),
                            true, true, true,
                        )
                        // Closing only clears playVideo, exactly like dismissing the dialog; the
                        // media viewer underneath stays open.
                        IconButton(onClick = { playVideo = null },
                            modifier = Modifier.align(Alignment.TopStart).padding(8.dp)) {
                            Icon(Icons.Filled.Close, tr("common.close"), tint = Color.White)
                        }
                    }
                }
            }
            // Drawn at the bottom above the navigation bar, independently of showControls, so the
            // status stays visible while zoomed.
            msg?.let {
                Text(
                    text = it,
                    modifier = Modifier.align(Alignment.BottomCenter)
                        .navigationBarsPadding().padding(bottom = 24.dp),
                    color = Color.White,
                )
            }
        }
    }
}
