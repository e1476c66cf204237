/*
 * Renders a channel screen where the user looks up a channel by numeric ID, views its details,
 * subscribes or unsubscribes, publishes text or image-URL messages, and creates new channels from
 * a dialog. All screen state lives in remembered MutableState holders owned by ChannelScreen.
 * Button handlers launch coroutines that pass those holders to helper functions, and the helpers
 * write results back so that Compose recomposes. The create dialog is a separate private
 * composable that only validates and trims its input before handing the name and description to
 * the screen's callback.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.Channel
import kotlinx.coroutines.launch

/**
 * Takes the shared AppState, which it forwards to every network helper, and an onBack callback
 * that the top bar's back arrow invokes unchanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelScreen(appState: AppState, onBack: () -> Unit) {
    // Coroutines launched from this scope belong to the composition, so any pending query,
    // subscribe, publish or create job is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // These holders use remember rather than rememberSaveable, so typed text, the loaded channel
    // and the messages are lost if the activity is recreated. They are passed by reference to the
    // helpers so that the helpers can update them directly.
    val channelIdText = remember { mutableStateOf("") }
    val currentChannel = remember { mutableStateOf<Channel?>(null) }
    val publishContent = remember { mutableStateOf("") }
    // Holds one of only two literal values, "text" or "image", which the radio buttons set and the
    // publish helper receives.
    val contentType = remember { mutableStateOf("text") }
    val showCreateDialog = remember { mutableStateOf(false) }
    val isSubscribed = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val infoMessage = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(tr("channel.title")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = tr("channel.back"),
                        )
                    }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showCreateDialog.value = true }) {
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = tr("channel.create"),
                )
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(bottom = 88.dp),
        ) {
            SectionLabel(tr("channel.queryChannel"))
            GroupedCard {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    OutlinedTextField(
                        value = channelIdText.value,
                        onValueChange = { channelIdText.value = it },
                        label = { Text(tr("channel.channelIdLabel")) },
                        placeholder = { Text(tr("channel.channelIdPlaceholder")) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    // The ID is parsed only at click time. For example, "42" becomes 42L, while
                    // "abc", "4.2" or " 42" (toLongOrNull does not trim) yield null and set the
                    // error text without launching a coroutine.
                    Button(
                        onClick = {
                            val id = channelIdText.value.toLongOrNull()
                            if (id == null) {
                                // The lookup runs inside the click callback, so the message uses
                                // whatever language is active at the moment of the click.
                                errorMessage.value = I18n.get("channel.channelIdMustBeInteger")
                                return@Button
                            }
                            scope.launch {
                                fetchChannelInfo(appState, id, isLoading, errorMessage, infoMessage, currentChannel, isSubscribed)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = channelIdText.value.isNotBlank() && !isLoading.value,
                    ) {
                        if (isLoading.value) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        Text(tr("channel.queryChannel"))
                    }
                }
            }

            // The state is copied into a local val so that Kotlin can smart-cast it to non-null.
            // The lambdas below capture this snapshot, which means subscribe, unsubscribe and
            // publish act on the channel shown in this composition even if a later query replaces
            // it.
            val channel = currentChannel.value
            if (channel != null) {
                HeroCard {
                    AvatarFallbackBubble(
                        size = 72.dp,
                        icon = Icons.Default.Campaign,
                    )
                    Text(
                        text = channel.name,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // An empty description falls back to a translated placeholder. The same
                    // fallback is repeated in the info row below.
                    Text(
                        text = channel.description.ifEmpty { tr("channel.noDescription") },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                SectionLabel(tr("channel.channelInfo"))
                GroupedCard {
                    NavRow(title = tr("channel.nameLabel"), value = channel.name, showChevron = false)
                    RowDivider()
                    NavRow(title = tr("channel.descriptionLabel"), value = channel.description.ifEmpty { tr("channel.noDescription") }, showChevron = false)
                    RowDivider()
                    NavRow(title = tr("channel.subscriberCount"), value = channel.subscriberCount.toString(), showChevron = false)
                    RowDivider()
                    // Unlike the other rows, this one and the conv_id row use fixed literal titles
                    // instead of translation keys.
                    NavRow(title = "owner_id", value = channel.ownerId.toString(), showChevron = false)
                    RowDivider()
                    NavRow(title = tr("channel.channelId"), value = channel.id.toString(), showChevron = false)
                    RowDivider()
                    NavRow(title = "conv_id", value = channel.convId.toString(), showChevron = false)
                }

                GroupedCard {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Subscribe and unsubscribe are enabled in a mutually exclusive way by
                        // isSubscribed, so exactly one of them is clickable at a time. The flag
                        // only changes when a helper writes it.
                        Button(
                            onClick = {
                                scope.launch {
                                    subscribeToChannel(appState, channel, errorMessage, isSubscribed, infoMessage)
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !isSubscribed.value,
                        ) {
                            Text(tr("channel.subscribe"))
                        }
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    unsubscribeFromChannel(appState, channel, errorMessage, isSubscribed, infoMessage)
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = isSubscribed.value,
                        ) {
                            Text(tr("channel.unsubscribe"))
                        }
                    }
                }

                // Fills the {n} placeholder of the translated template with the channel name. For
                // example, a template of "Publish to {n}" and a channel named "News" gives
                // "Publish to News".
                SectionLabel(tr("channel.publishTo").replace("{n}", channel.name))
                GroupedCard {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(tr("channel.messageType"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The radio labels are the literal type strings themselves and are not
                            // translated.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(
                                    selected = contentType.value == "text",
                                    onClick = { contentType.value = "text" },
                                )
                                Text("text", color = MaterialTheme.colorScheme.onSurface)
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(
                                    selected = contentType.value == "image",
                                    onClick = { contentType.value = "image" },
                                )
                                Text("image", color = MaterialTheme.colorScheme.onSurface)
                            }
                        }

                        // Shown only in image mode. The hint states that the content field expects
                        // an image URL, since no picker exists here and the text entered is sent
                        // as the content.
                        if (contentType.value == "image") {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Image,
                                        contentDescription = null,
                                        modifier = Modifier.size(18.dp),
                                        tint = MaterialTheme.colorScheme.primary,
                                    )
                                    Text(
                                        text = tr("channel.enterImageUrlHint"),
                                        color = MaterialTheme.colorScheme.primary,
                                        style = MaterialTheme.typography.bodySmall,
                                        fontWeight = FontWeight.Medium,
                                    )
                                }
                            }
                        }

                        // The field keeps its text when the type is switched, so a URL typed in
                        // image mode stays if the user toggles back to text.
                        OutlinedTextField(
                            value = publishContent.value,
                            onValueChange = { publishContent.value = it },
                            label = { Text(tr("channel.messageContent")) },
                            placeholder = {
                                Text(
                                    if (contentType.value == "image") tr("channel.pasteImageUrl")
                                    else tr("channel.inputTextToPublish"),
                                )
                            },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = false,
                            maxLines = 5,
                            minLines = 2,
                        )
                        // The button is enabled only when the content is non-blank. Unlike the
                        // query button it has no loading guard, so repeated taps can launch
                        // several publish coroutines.
                        Button(
                            onClick = {
                                scope.launch {
                                    // The content holder and contentType are passed so the
                                    // helper can read them, and possibly clear the content.
                                    publishChannelMessage(appState, channel, errorMessage, infoMessage, publishContent, contentType)
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = publishContent.value.isNotBlank(),
                        ) {
                            Text(tr("channel.sendMessage"))
                        }
                    }
                }
            }

            // The panel appears if either message is non-empty. When both are set, the info line
            // is drawn above the error line. Neither holder is cleared here, so each persists
            // until a helper overwrites it.
            if (infoMessage.value.isNotEmpty() || errorMessage.value.isNotEmpty()) {
                GroupedCard {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        infoMessage.value.takeIf { it.isNotEmpty() }?.let {
                            Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                        }
                        errorMessage.value.takeIf { it.isNotEmpty() }?.let {
                            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed outside the Scaffold and exists only while the flag is true. onCreate
    // does not hide it; the flag is handed to createChannel so the helper can close it, while
    // Cancel or an outside tap closes it through onDismiss.
    if (showCreateDialog.value) {
        CreateChannelDialog(
            onDismiss = { showCreateDialog.value = false },
            onCreate = { name, desc ->
                scope.launch {
                    createChannel(appState, name, desc, errorMessage, showCreateDialog, infoMessage)
                }
            },
        )
    }
}

/**
 * Collects a required name and an optional description. Its state is remembered inside the dialog,
 * so because the dialog leaves composition when hidden, reopening it starts with empty fields and
 * no error.
 */
@Composable
private fun CreateChannelDialog(
    onDismiss: () -> Unit,
    onCreate: (String, String) -> Unit,
) {
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val nameError = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("channel.createDialog.title")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it; nameError.value = false },
                    label = { Text(tr("channel.createDialog.name")) },
                    placeholder = { Text(tr("channel.createDialog.namePlaceholder")) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    isError = nameError.value,
                    supportingText = if (nameError.value) { { Text(tr("channel.createDialog.nameError")) } } else null,
                )
                OutlinedTextField(
                    value = description.value,
                    onValueChange = { description.value = it },
                    label = { Text(tr("channel.createDialog.desc")) },
                    placeholder = { Text(tr("channel.createDialog.descPlaceholder")) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = false,
                    maxLines = 4,
                    minLines = 2,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (name.value.isBlank()) {
                        // A name that is empty or only whitespace is rejected here and onCreate is
                        // not called. The description is not checked and may be empty.
                        nameError.value = true
                    } else {
                        // Both values are trimmed only on confirm. For example, "  News  " and "
                        // daily " are passed as "News" and "daily", while the fields keep showing
                        // the untrimmed text.
                        onCreate(name.value.trim(), description.value.trim())
                    }
                },
            ) { Text(tr("channel.createDialog.create")) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(tr("channel.createDialog.cancel")) }
        },
    )
}
