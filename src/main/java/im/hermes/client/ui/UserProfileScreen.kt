package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import im.hermes.client.i18n.tr
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.model.UserProfile
import im.hermes.client.ui.theme.avatarColorFor
import kotlinx.coroutines.launch

// userProfile.back — стрелка назад: contentDescription
private val backIcon: (@Composable () -> Unit) = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("userProfile.back")) }

// userProfile.aliasSave — подпись кнопки «Сохранить» в диалоге псевдонима
private val aliasSaveButton: (@Composable RowScope.() -> Unit) = { Text(tr("userProfile.aliasSave")) }

// userProfile.aliasClear — подпись деструктивной кнопки «Очистить» (цветом ошибки) в диалоге псевдонима
private val aliasClearButton: (@Composable RowScope.() -> Unit) = { Text(tr("userProfile.aliasClear"), color = MaterialTheme.colorScheme.error) }

// userProfile.aliasCancel — подпись «Отмена» в диалоге псевдонима
private val aliasCancelButton: (@Composable RowScope.() -> Unit) = { Text(tr("userProfile.aliasCancel")) }

// userProfile.aliasDialogTitle — заголовок диалога псевдонима
private val aliasDialogTitle: (@Composable () -> Unit) = { Text(tr("userProfile.aliasDialogTitle")) }

// userProfile.aliasPlaceholder — placeholder текстового поля псевдонима
private val aliasPlaceholder: (@Composable () -> Unit) = { Text(tr("userProfile.aliasPlaceholder")) }

// userProfile.addedYouChip — подпись чипа «Добавил вас»
private val addedYouChip: (@Composable () -> Unit) = { Text(tr("userProfile.addedYouChip")) }

/**
 * A user's page: avatar, name (the alias when set, the real name under it), @username, bio, last
 * seen and "added you"; message, voice and video call; set alias, add or remove as contact, mute
 * the chat, its media, block or unblock, report; and the groups both are in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserProfileScreen(
    state: AppState,
    userId: Long,
    onBack: () -> Unit,
    onOpenChat: (Long, String) -> Unit,
    onOpenGroupDetail: (Group) -> Unit,
    onOpenUserMedia: (Long, String, Int) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val profileState = remember(userId) { mutableStateOf<UserProfile?>(null) }
    var commonGroups by remember(userId) { mutableStateOf<List<Group>>(emptyList()) }
    var aliasDialog by remember { mutableStateOf(false) }
    val contacts by state.contacts.collectAsState()
    val blocks by state.blockList.collectAsState()
    val conversations by state.conversations.collectAsState()
    LaunchedEffect(userId) {
        state.api.getPublicProfile(userId).onSuccess { profileState.value = it }
        state.api.getCommonGroups(userId).onSuccess { commonGroups = it.groups }
        state.loadContacts()
        state.loadBlockList()
    }
    val profile = profileState.value
    val contact = contacts.firstOrNull { it.contactId == userId }
    val blocked = blocks.any { it.blockedUserId == userId.toString() }
    val direct = conversations.firstOrNull { it.type != 2 && it.otherUserId == userId }
    val realName = profile?.displayName?.ifBlank { null } ?: I18n.get("userProfile.userFallbackName").replace("{n}", "$userId")
    val name = contact?.alias?.ifBlank { null } ?: realName
    fun call(type: Int) = scope.launch {
        state.api.createDirect(userId).onSuccess { conv -> if (type == 1) conversationCallOne(state, conv.id) else conversationCallTwo(state, conv.id) }
    }
    Scaffold(
        topBar = { TopAppBar(title = { Text(name) }, navigationIcon = { IconButton(onClick = onBack, content = backIcon) }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                Column(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    AvatarCircle(text = name.take(1).uppercase(), avatarUrl = profile?.avatarUrl, client = state.api.mediaClient, size = 72.dp, background = avatarColorFor(userId), contentColor = Color.White)
                    Text(name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    if (name != realName) Text(tr("contacts.realNameLabel").replace("{n}", realName), style = MaterialTheme.typography.bodySmall)
                    profile?.username?.takeIf { it.isNotBlank() }?.let { Text("@$it", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    profile?.bio?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                    val (seen, online) = formatLastSeen(profile?.lastSeenAt ?: "")
                    if (seen.isNotEmpty()) Text(seen, style = MaterialTheme.typography.bodySmall, color = if (online) OnlineGreen else MaterialTheme.colorScheme.onSurfaceVariant)
                    if (profile?.addedYou == true) AssistChip(onClick = {}, label = addedYouChip)
                }
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
                    Button(onClick = { scope.launch { createConversationFromProfile(state, userId, onOpenChat, profileState, snackbar) } }, enabled = profile != null) {
                        Text(tr("userProfile.sendMessage"))
                    }
                    OutlinedButton(onClick = { call(1) }) { Text(tr("chat.voiceCall")) }
                    OutlinedButton(onClick = { call(2) }) { Text(tr("chat.videoCall")) }
                }
            }
            item {
                GroupedCard {
                    if (contact != null) {
                        NavRow(tr("userProfile.aliasDialogTitle"), subtitle = contact.alias.ifBlank { null }, onClick = { aliasDialog = true })
                        RowDivider(16)
                        NavRow(tr("contacts.removeContact"), destructive = true, onClick = { scope.launch { removeContactFromProfile(state, userId, snackbar) } })
                    } else {
                        NavRow(tr("contacts.addContact"), onClick = { scope.launch { addContactFromProfile(state, userId, snackbar) } })
                    }
                    if (direct != null) {
                        RowDivider(16)
                        NavRow(tr(if (direct.isMuted) "conversations.unmute" else "conversations.mute"), onClick = {
                            scope.launch { muteConversationAction(state, direct.id, direct.isMuted, snackbar) }
                        })
                        RowDivider(16)
                        NavRow(tr("userProfile.media"), onClick = { onOpenUserMedia(direct.id, name, 0) })
                    }
                    RowDivider(16)
                    if (blocked) NavRow(tr("contacts.unblock"), onClick = { scope.launch { unblockUserAction(state, userId, snackbar) } })
                    else NavRow(tr("userProfile.block"), destructive = true, onClick = { scope.launch { blockUserAction(state, userId, snackbar) } })
                    RowDivider(16)
                    NavRow(tr("groupMenu.report"), destructive = true, onClick = { scope.launch { reportUserAction(state, userId, snackbar) } })
                }
            }
            if (commonGroups.isNotEmpty()) {
                item { SectionLabel(tr("search.sectionGroups").replace("{n}", "${commonGroups.size}")) }
                items(commonGroups.size) { i ->
                    GroupSearchItem(commonGroups[i], state.api.mediaClient, joined = true, onClick = OpenGroupDetailAction(onOpenGroupDetail, commonGroups[i]))
                }
            }
        }
    }
    if (aliasDialog) {
        var alias by remember { mutableStateOf(contact?.alias ?: "") }
        fun save(value: String) {
            aliasDialog = false
            scope.launch { saveAlias(state, userId, value.trim(), snackbar) }
        }
        AlertDialog(
            onDismissRequest = { aliasDialog = false },
            title = aliasDialogTitle,
            text = { OutlinedTextField(alias, { alias = it }, Modifier.fillMaxWidth(), placeholder = aliasPlaceholder, singleLine = true) },
            confirmButton = { TextButton(onClick = { save(alias) }, content = aliasSaveButton) },
            dismissButton = {
                Row {
                    TextButton(onClick = { save("") }, content = aliasClearButton)
                    TextButton(onClick = { aliasDialog = false }, content = aliasCancelButton)
                }
            },
        )
    }
}
