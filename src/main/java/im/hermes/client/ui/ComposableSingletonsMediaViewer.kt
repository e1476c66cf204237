/*
 * Builds six icon composables once, when the object is first used, and reuses the same instances
 * every time they are read. Each one draws a material3 Icon tinted white, with its content
 * description taken from tr for a fixed string key. The blocks take no arguments and capture no
 * state, so any caller with a @Composable () -> Unit slot can use them directly.
 */
package im.hermes.client.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import im.hermes.client.i18n.tr

object MediaViewerComposableSingletons {
    /**
     * composableLambdaInstance gives the block a fixed integer key for the Compose runtime.
     * tracked is false, so no invalidation tracking is set up for the lambda itself. The cast
     * restores the plain function type.
     */
    internal val closeIcon: @Composable (() -> Unit) = composableLambdaInstance(
            key = 1476054914,
            tracked = false,
            block = @Composable {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = tr("common.close"),
                    tint = Color.White
                )
            }
        ) as @Composable (() -> Unit)
    /**
     * The AutoMirrored Chat vector flips horizontally in right-to-left layouts.
     */
    internal val jumpToChatIcon: @Composable (() -> Unit) = composableLambdaInstance(
            key = 378903801,
            tracked = false,
            block = @Composable {
                androidx.compose.material3.Icon(
                    imageVector = Icons.AutoMirrored.Filled.Chat,
                    contentDescription = tr("convMedia.jumpToChat"),
                    tint = Color.White
                )
            }
        ) as @Composable (() -> Unit)
    /**
     * The Send vector is passed by position as imageVector, and it is also auto-mirrored.
     */
    internal val forwardIcon: @Composable (() -> Unit) = composableLambdaInstance(
            key = -1427121964,
            tracked = false,
            block = @Composable {
                androidx.compose.material3.Icon(
                    Icons.AutoMirrored.Filled.Send,
                    contentDescription = tr("chat.forward"),
                    tint = Color.White
                )
            }
        ) as @Composable (() -> Unit)
    internal val downloadIcon: @Composable (() -> Unit) = composableLambdaInstance(
            key = -1029306950,
            tracked = false,
            block = @Composable {
                androidx.compose.material3.Icon(Icons.Default.Download, contentDescription = tr("chat.download"), tint = Color.White)
            }
        ) as @Composable (() -> Unit)
    internal val deleteIcon: @Composable (() -> Unit) = composableLambdaInstance(
            key = 1459634581,
            tracked = false,
            block = @Composable {
                androidx.compose.material3.Icon(Icons.Default.Delete, contentDescription = tr("chat.delete"), tint = Color.White)
            }
        ) as @Composable (() -> Unit)
    /**
     * This uses the same Close vector as closeIcon but a different description key, so each can be
     * announced differently.
     */
    internal val convMediaCloseIcon: @Composable (() -> Unit) = composableLambdaInstance(
            key = 1280968634,
            tracked = false,
            block = @Composable {
                androidx.compose.material3.Icon(Icons.Default.Close, contentDescription = tr("convMedia.close"), tint = Color.White)
            }
        ) as @Composable (() -> Unit)
}
