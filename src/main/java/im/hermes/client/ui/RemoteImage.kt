/*
 * Keeps a nullable bitmap in Compose state keyed on the trimmed URL, and an effect keyed the same
 * way fills it from the shared cache. The cache's loader fetches the bytes with the given Ktor
 * client and decodes them. Each recomposition draws the image once the state holds a bitmap, and
 * shows the fallback otherwise.
 */
package im.hermes.client.ui

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse

/**
 * 按 URL 加载远程图片并以 Compose [Image] 绘制；尚无位图时显示 [fallback]。
 *
 * 加载经由 [RemoteImageCache.loadOrJoin] 进行；URL 为空时不发请求，直接显示 [fallback]。
 */
@Composable
fun RemoteImage(
    url: String,
    httpClient: HttpClient,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Crop,
    fallback: @Composable () -> Unit,
) {
    val trimmed = url.trim()
    // Keying on the trimmed URL gives a new URL a fresh null state, so the fallback shows until
    // that URL's own load finishes instead of the previous image.
    val state = remember(trimmed) { mutableStateOf<ImageBitmap?>(null) }
    // Changing the URL cancels the running load and starts a new one, while URLs that differ only
    // in surrounding spaces share one state and one load.
    LaunchedEffect(trimmed) {
        if (trimmed.isEmpty()) {
            state.value = null
            return@LaunchedEffect
        }
        state.value = RemoteImageCache.loadOrJoin(trimmed) {
            val response: HttpResponse = httpClient.get(trimmed)
            val bytes: ByteArray = response.body()
            decodeImageBytes(bytes)
        }
    }
    val current = state.value
    if (current != null) {
        Image(
            bitmap = current,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = scale,
        )
    } else {
        fallback()
    }
}
