/*
 * Composable that loads encrypted media through AppState in a coroutine keyed on convId, seq and
 * thumb, decodes the bytes, and shows the image, a broken-image placeholder or a spinner. Two
 * remembered state holders carry the result from the effect to the Box, which draws the image
 * first, then failure, then loading.
 */
package im.hermes.client.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.model.Message

/**
 * 加密图片渲染组件：按 (convId, seq) 取得媒体字节 → Bitmap。
 *
 * - [thumb]=true 优先取缩略图，取不到再降级为原图
 * - [message] 传入时，加载前先确保其媒体包可用
 * - 加载中 / 失败显示占位（进度圈 / 破图标）
 */
@Composable
fun E2EEMediaImage(
    appState: AppState,
    convId: Long,
    seq: Long,
    modifier: Modifier = Modifier,
    thumb: Boolean = false,
    message: Message? = null,
    scale: ContentScale = ContentScale.Crop,
) {
    // Keyed like the LaunchedEffect, so a change of convId, seq or thumb resets both states to
    // null/false before the new load starts.
    val bitmap = remember(convId, seq, thumb) { mutableStateOf<ImageBitmap?>(null) }
    val failed = remember(convId, seq, thumb) { mutableStateOf(false) }

    LaunchedEffect(convId, seq, thumb) {
        // Skips the fetch when a bitmap is already held for these keys.
        if (bitmap.value != null) return@LaunchedEffect
        // message is not an effect key, so changing only message does not restart loading; the
        // package is ensured before any bytes are resolved.
        if (message != null) appState.ensureMediaPackage(convId, message)
        // With thumb, a null thumbnail falls back to the full media, so failure is shown only when
        // both return null.
        val bytes = if (thumb) {
            appState.resolveEncryptedThumbnail(convId, seq)
                ?: appState.resolveEncryptedMedia(convId, seq)
        } else {
            appState.resolveEncryptedMedia(convId, seq)
        }
        // Null bytes and a failed decode both end in failed; it stays true until a key changes.
        val bmp = bytes?.let { decodeImageBytes(it) }
        if (bmp != null) bitmap.value = bmp else failed.value = true
    }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        when {
            bitmap.value != null -> Image(
                bitmap = bitmap.value!!,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = scale,
            )
            // Shares the spinner's surfaceVariant background and differs only in the icon.
            failed.value -> Box(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.BrokenImage,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            else -> Box(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
            }
        }
    }
}
