package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr
import im.hermes.client.model.Group
import io.ktor.client.HttpClient

@Composable
private fun GroupRowItem(group: Group, client: HttpClient, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar colour is keyed on the group id, not the name.
        AvatarCircle(
            // Initial of the group name, or "G" when the name is empty.
            text = group.name.firstOrNull()?.uppercaseChar()?.toString() ?: "G",
            avatarUrl = group.avatarUrl,
            client = client,
            background = im.hermes.client.ui.theme.avatarColorFor(group.id),
            contentColor = Color.White,
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the text column only the width left after the avatar, so a long name
        // ellipsizes instead of squeezing the avatar.
        Column(Modifier.weight(1f)) {
            Text(
                group.name,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(Modifier.height(3.dp))
            // The count is substituted for the literal "{n}" in the translated string. A
            // translation without that token shows no number.
            Text(
                tr("contacts.memberCount").replace("{n}", "${group.memberCount}"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun AvatarCircle(
    text: String,
    avatarUrl: String? = null,
    client: HttpClient? = null,
    size: Dp = 52.dp,
    background: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimaryContainer,
) {
    // Shown when there is no image to load, and by RemoteImage while loading or on failure.
    val fallback = @Composable {
        AvatarFallbackBubble(size = size, text = text, bg = background)
    }
    // The circle clip is applied only to the remote image's modifier. The fallback bubble gets
    // just the size.
    val mod = Modifier.size(size).clip(CircleShape)
    // A blank URL counts as missing, and a URL without a client can't be fetched, so either case
    // shows the letter bubble instead of RemoteImage.
    if (!avatarUrl.isNullOrBlank() && client != null) {
        RemoteImage(avatarUrl, client, null, mod, fallback = fallback)
    } else {
        fallback()
    }
}
