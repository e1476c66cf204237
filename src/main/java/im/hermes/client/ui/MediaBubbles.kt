package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.crypto.MediaCrypto
import im.hermes.client.i18n.tr
import im.hermes.client.model.ContactCard
import im.hermes.client.model.Message
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

// The media bubbles MessageBubble draws: photo, album, video (a round one for a video note),
// voice, file and contact card.

private val cardJson = Json { ignoreUnknownKeys = true }

/** The keys of an encrypted media message (its decrypted text); null for plain media. */
private fun packageOf(msg: Message): MediaCrypto.MediaKeyPackage? =
    if (msg.e2ee) MediaCrypto.unpackFromPlaintext(msg.content.encodeToByteArray()) else null

private fun aspectOf(width: Int, height: Int) = if (width > 0 && height > 0) (width.toFloat() / height).coerceIn(0.5f, 2f) else 1f

/** The thumbnail (or the photo) of [msg]: decrypted through its keys, or loaded by a presigned URL of [key]. */
@Composable
private fun MediaThumb(msg: Message, appState: AppState, convId: Long, modifier: Modifier, key: String) {
    if (msg.e2ee) return E2EEMediaImage(appState, convId, msg.seq, modifier, thumb = true, message = msg)
    val url = remember(key) { mutableStateOf<String?>(null) }
    LaunchedEffect(key) { if (key.isNotBlank()) url.value = probeMediaUrl(appState, key, null) }
    val placeholder: @Composable () -> Unit = { Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant)) }
    url.value?.let { RemoteImage(it, appState.api.mediaClient, null, modifier, fallback = placeholder) } ?: placeholder()
}

@Composable
internal fun ImageBubble(msg: Message, appState: AppState, convId: Long, onClick: () -> Unit) {
    val pkg = packageOf(msg)
    MediaThumb(
        msg, appState, convId,
        Modifier.widthIn(max = 220.dp).fillMaxWidth().aspectRatio(aspectOf(pkg?.width ?: msg.width, pkg?.height ?: msg.height))
            .clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick).testTag("media.image"),
        msg.thumbnailKey.ifBlank { msg.mediaKey },
    )
}

/** The album's photos, two a row; a tap opens them in the viewer. */
@Composable
internal fun AlbumBubble(msg: Message, appState: AppState, convId: Long, onOpen: (Message) -> Unit) {
    val pages = remember(msg) { flattenToMediaViewerItems(listOf(msg)) }
    Column(Modifier.width(220.dp).clip(RoundedCornerShape(10.dp)).clickable { onOpen(msg) }.testTag("media.album"), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        pages.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                row.forEach { p -> MediaThumb(msg, appState, convId, Modifier.weight(1f).aspectRatio(1f), p.thumbnailKey.ifBlank { p.mediaKey }) }
            }
        }
    }
}

/** A video's first frame with a play button; a video note (recorded square) is drawn round. */
@Composable
internal fun VideoBubble(msg: Message, appState: AppState, convId: Long, onPlay: (url: String, name: String) -> Unit) {
    val pkg = packageOf(msg)
    val width = pkg?.width ?: msg.width
    val height = pkg?.height ?: msg.height
    val round = width > 0 && width == height
    val ratio = aspectOf(width, height)
    val name = pkg?.fileName?.ifBlank { null } ?: "video_${msg.seq}.mp4"
    val scope = rememberCoroutineScope()
    val resolving = remember { mutableStateOf(false) }
    Box(
        Modifier.width(if (round) 180.dp else 220.dp).aspectRatio(ratio).clip(if (round) CircleShape else RoundedCornerShape(10.dp))
            .clickable(enabled = !resolving.value) {
                scope.launch {
                    if (msg.e2ee) VideoNoteResolver(appState, convId, msg, resolving, { path, _ -> onPlay(path, name) }, ratio)(this)
                    else appState.api.getPresignedURL(msg.mediaKey).onSuccess { onPlay(it.url, name) }
                }
            }.testTag("media.video"),
        contentAlignment = Alignment.Center,
    ) {
        MediaThumb(msg, appState, convId, Modifier.fillMaxSize(), msg.thumbnailKey)
        if (resolving.value) CircularProgressIndicator(color = Color.White)
        else Icon(Icons.Filled.PlayCircle, tr("convMedia.play"), Modifier.size(44.dp), tint = Color.White)
        val seconds = pkg?.duration ?: msg.duration
        if (seconds > 0) Text(fmtGridDuration(seconds), Modifier.align(Alignment.BottomEnd).padding(8.dp), color = Color.White, style = MaterialTheme.typography.labelSmall)
    }
}

/** Play or stop a voice message; the copy to play is fetched (and decrypted) into the cache first. */
@Composable
internal fun VoiceBubble(msg: Message, appState: AppState, convId: Long, isPlaying: Boolean, progress: Float, onPlay: (url: String) -> Unit) {
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf<String?>(null) }
    Row(
        Modifier.clickable {
            if (isPlaying) onPlay("")
            else scope.launch {
                error.value = null
                appState.ensureDecrypted(msg.mediaKey, msg.e2ee, convId, msg.seq, null, "voice_${msg.seq}.m4a").onSuccess { onPlay(it.absolutePath) }
                    .onFailure { error.value = it.toUserMessage() }
            }
        }.testTag("media.voice").padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(if (isPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow, tr("chat.voiceMessage"))
        Spacer(Modifier.width(6.dp))
        LinearProgressIndicator({ progress }, Modifier.width(110.dp))
        Spacer(Modifier.width(6.dp))
        Text(fmtGridDuration(packageOf(msg)?.duration ?: msg.duration), style = MaterialTheme.typography.labelMedium)
        error.value?.let { ErrorText(it) }
    }
}

/** A file's name and size; a tap saves it to Downloads, or opens the saved copy. */
@Composable
internal fun FileBubble(msg: Message, appState: AppState, convId: Long) {
    val pkg = packageOf(msg)
    val name = pkg?.fileName?.ifBlank { null } ?: msg.fileName
    val scope = rememberCoroutineScope()
    val downloading = remember { mutableStateOf(false) }
    val saved = remember(msg.mediaKey) { mutableStateOf(appState.downloads.value[msg.mediaKey]) }
    val savedNoLocator = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    Row(
        Modifier.clickable(enabled = !downloading.value) {
            error.value = null
            scope.launch { fileAttachmentDownload(name, msg.e2ee, appState, convId, msg.seq, appState.api, msg.mediaKey, downloading, saved, error, savedNoLocator) }
        }.testTag("media.file"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (downloading.value) CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        else Icon(if (saved.value != null || savedNoLocator.value) Icons.Filled.CheckCircle else Icons.AutoMirrored.Filled.InsertDriveFile, tr("chat.download"))
        Spacer(Modifier.width(8.dp))
        Column {
            Text(name.ifBlank { tr("convMedia.unnamedFile") }, style = MaterialTheme.typography.bodyMedium)
            Text(formatBytesLocal(pkg?.size ?: msg.fileSize), style = MaterialTheme.typography.labelSmall)
            error.value?.let { ErrorText(it) }
        }
    }
}

/** A shared contact: name and username (a tap on the bubble opens the profile). */
@Composable
internal fun ContactCardBubble(msg: Message, onOpenUserProfile: (Long) -> Unit) {
    val card = remember(msg.content) { runCatching { cardJson.decodeFromString(ContactCard.serializer(), msg.content) }.getOrNull() ?: ContactCard() }
    Row(Modifier.testTag("media.contact"), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(40.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.Person, null)
        }
        Spacer(Modifier.width(8.dp))
        Column {
            Text(card.displayName.ifBlank { tr("chat.userN").replace("{n}", card.userId.toString()) }, style = MaterialTheme.typography.bodyMedium)
            if (card.username.isNotBlank()) Text("@" + card.username, style = MaterialTheme.typography.labelSmall)
            Text(tr("chat.contactCard"), style = MaterialTheme.typography.labelSmall)
        }
    }
}
