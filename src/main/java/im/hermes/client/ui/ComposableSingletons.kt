/*
 * Keeps every fixed label, placeholder, title and icon that the channel screen shows as one
 * composable lambda held in a val. Each lambda is therefore built once, when the object is first
 * used, and the same instance is handed out after that. Each lambda looks up its text through tr,
 * with a key under "channel.", while it is composing, so the wording on screen follows whatever tr
 * returns at that moment rather than being fixed at creation. Lambdas typed with a RowScope
 * receiver fit button content slots, and the plain ones fit label, placeholder, title and icon
 * slots. Nothing here holds mutable state, and call order does not matter.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

object ChannelComposableSingletons {
    /** Singleton lambdas for [ChannelScreen]. */
    internal object ChannelScreenKt {
        /** The `internal` lambda instance for the `ChannelScreen` title. */
        @JvmField
        val channelTitle:
            @Composable
            () -> Unit =
            @Composable {
                // SemiBold sets the title apart from the plain Text used by the other lambdas
                // here.
                Text(text = tr("channel.title"), fontWeight = FontWeight.SemiBold)
            }

        /** The `internal` lambda instance for the `ChannelScreen` back icon. */
        @JvmField
        val backIcon:
            @Composable
            () -> Unit =
            @Composable {
                // AutoMirrored flips the arrow in right-to-left layouts, and the translated
                // description is what screen readers announce for it.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("channel.back"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` create channel icon. */
        @JvmField
        val createChannelIcon:
            @Composable
            () -> Unit =
            @Composable {
                // The description gives the otherwise textless add icon an accessible name.
                Icon(Icons.Default.Add, contentDescription = tr("channel.createChannel"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` channel ID label. */
        @JvmField
        val channelIdLabel: @Composable () -> Unit =
            @Composable {
                Text(tr("channel.channelId"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` channel ID placeholder. */
        @JvmField
        val channelIdPlaceholder: @Composable () -> Unit =
            @Composable {
                Text(tr("channel.channelIdPlaceholder"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` subscribe button text. */
        @JvmField
        val subscribeButtonText: @Composable RowScope.() -> Unit =
            @Composable {
                // The RowScope receiver lets this be passed directly as a Material 3 button's
                // content, though the receiver itself is not used.
                Text(tr("channel.subscribe"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` unsubscribe button text. */
        @JvmField
        val unsubscribeButtonText: @Composable RowScope.() -> Unit =
            @Composable {
                Text(tr("channel.unsubscribe"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` image type hint text. */
        @JvmField
        val imageTypeHint: @Composable () -> Unit =
            @Composable {
                // This is the only lambda with its own padding, color and style: 12 dp on every
                // side, the theme's onSurfaceVariant color and bodySmall, so it reads as a muted
                // hint against the surrounding content.
                Text(
                    tr("channel.imageTypeHint"),
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

        /** The `internal` lambda instance for the `ChannelScreen` message content label. */
        @JvmField
        val messageContentLabel: @Composable () -> Unit =
            @Composable {
                Text(tr("channel.messageContent"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` publish button text. */
        @JvmField
        val publishButtonText: @Composable RowScope.() -> Unit =
            @Composable {
                Text(tr("channel.publishMessage"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` create button text. */
        @JvmField
        val createButtonText: @Composable RowScope.() -> Unit =
            @Composable {
                Text(tr("channel.create"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` cancel button text. */
        @JvmField
        val cancelButtonText: @Composable RowScope.() -> Unit =
            @Composable {
                // Has the same shape as createButtonText, but the two are separate instances with
                // separate keys so each can be translated on its own.
                Text(tr("channel.cancel"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` create dialog title. */
        @JvmField
        val createDialogTitle: @Composable () -> Unit =
            @Composable {
                Text(tr("channel.createDialogTitle"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` name required text. */
        @JvmField
        val nameRequiredText: @Composable () -> Unit =
            @Composable {
                // Shows a fixed message, and the caller decides when it is shown, not this lambda.
                Text(tr("channel.nameRequired"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` channel name label. */
        @JvmField
        val channelNameLabel: @Composable () -> Unit =
            @Composable {
                Text(tr("channel.channelNameLabel"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` channel name placeholder. */
        @JvmField
        val channelNamePlaceholder: @Composable () -> Unit =
            @Composable {
                Text(tr("channel.channelNamePlaceholder"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` description label. */
        @JvmField
        val descriptionOptionalLabel: @Composable () -> Unit =
            @Composable {
                Text(tr("channel.descriptionOptionalLabel"))
            }

        /** The `internal` lambda instance for the `ChannelScreen` description placeholder. */
        @JvmField
        val descriptionPlaceholder: @Composable () -> Unit =
            @Composable {
                // Placeholders and labels use separate keys, so a field can show both a label and
                // an example in different wording.
                Text(tr("channel.descriptionPlaceholder"))
            }
    }
}
