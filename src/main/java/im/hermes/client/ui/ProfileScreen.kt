/*
 * Reads the current user and the settings from appState flows, falling back to a default
 * UserSetting until settings arrive, so every row can draw before loading ends. Each row change
 * becomes a request or a dedicated update call launched in the screen's coroutine scope, and all
 * of them share one settingError holder. Number settings pass through IntEdit: saveInt stores a
 * pending edit, IntSettingDialog shows it and calls its save on confirm, then clears it. The
 * security page replaces the whole screen through an early return, and the dialogs are drawn after
 * the Scaffold so they sit on top of it.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.PrivacyScope
import im.hermes.client.model.UpdateSettingRequest
import im.hermes.client.model.UserSetting
import im.hermes.client.previewNotificationSound
import kotlinx.coroutines.launch
import im.hermes.client.ui.ComposableSingletonsProfileScreenKt as S

/** A number setting being edited: its title, shown value and how it is saved. */
private class IntEdit(val title: String, val value: Int, val save: suspend (Int) -> Unit)

/**
 * The signed-in user's page: profile (name, username, bio, photo), notification, privacy and
 * storage settings, the security page (message backup, two-factor, passkeys, key backup), sign-out
 * and account deletion. Every setting is saved at once through UpdateSettingRequest.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(appState: AppState, onBack: () -> Unit, onLogout: () -> Unit) {
    /**
     * Only used here for the avatar zoom; ProfileHeader collects the same flow itself.
     */
    val me by appState.currentUser.collectAsState()
    val loaded by appState.settings.collectAsState()
    /**
     * Before settings load, rows show default values, and a toggle tapped then is computed from
     * those defaults.
     */
    val s = loaded ?: UserSetting()
    val scope = rememberCoroutineScope()
    /**
     * Shared by the notification, privacy and storage rows and by the mute schedule dialog.
     */
    val settingError = remember { mutableStateOf<String?>(null) }
    var showSecurity by remember { mutableStateOf(false) }
    var zoom by remember { mutableStateOf(false) }
    var showSound by remember { mutableStateOf(false) }
    /**
     * Non-null means the number dialog is open for that setting; closing sets it back to null.
     */
    var intEdit by remember { mutableStateOf<IntEdit?>(null) }
    val avatarError = remember { mutableStateOf<String?>(null) }
    val uploadingAvatar = remember { mutableStateOf(false) }
    val logoutError = remember { mutableStateOf<String?>(null) }

    /**
     * Sits above the security early return, so it stays in the composition and does not rerun when
     * the security page opens or closes.
     */
    LaunchedEffect(Unit) { appState.loadSettings() }

    /**
     * Everything below is skipped while the page is shown, but all state remembered above
     * survives, so the screen comes back as it was left.
     */
    if (showSecurity) {
        SecurityPage(appState) { showSecurity = false }
        PlatformBackHandler(true) { showSecurity = false }
        return
    }
    /**
     * Each call starts its own coroutine and does not wait for earlier ones.
     */
    fun save(request: UpdateSettingRequest) { scope.launch { submitNotifSetting(appState, request, settingError) } }
    fun saveInt(title: String, value: Int, save: suspend (AppState, Int, MutableState<String?>) -> Unit) {
        // The closure binds appState and settingError, so the dialog only has to supply the
        // number; setting intEdit is what opens the dialog.
        intEdit = IntEdit(title, value) { save(appState, it, settingError) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(tr("profile.title"), fontWeight = FontWeight.SemiBold) },
                navigationIcon = { IconButton(onClick = onBack, content = S.backIcon) },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item(content = S.topSpacer)
            item {
                // The uploading flag is set before the coroutine starts, so the change photo
                // button is disabled at once; the upload helper gets the flag and the error
                // holder.
                ProfileHeader(appState, onZoom = { zoom = true }, onChangeAvatar = {
                    uploadingAvatar.value = true
                    scope.launch { uploadAvatarOnClick(appState, avatarError, uploadingAvatar) }
                }, uploading = uploadingAvatar.value)
                avatarError.value?.let { DialogErrorText(it) }
            }
            item { SettingsHeader(tr("profile.notifications")) }
            item {
                GroupedCard {
                    // Each request sets only the field that changed.
                    SwitchRow(tr("profile.muteAll"), s.muteAll) { save(UpdateSettingRequest(muteAll = it)) }
                    RowDivider(16)
                    SwitchRow(tr("profile.soundEnabled"), s.notificationSoundEnabled) { save(UpdateSettingRequest(notificationSoundEnabled = it)) }
                    RowDivider(16)
                    NavRow(tr("profile.notifSoundChoice"), desc = soundLabel(s.notificationSound), onClick = { showSound = true })
                    RowDivider(16)
                    SwitchRow(tr("profile.vibrate"), s.notificationVibrate) { save(UpdateSettingRequest(notificationVibrate = it)) }
                    RowDivider(16)
                    val vibrate = tr("profile.vibrateDuration")
                    // The title is read during composition and captured, and the current
                    // vibrateDuration is passed as the dialog's starting value.
                    NavRow(vibrate, desc = limitLabel(s.vibrateDuration), onClick = { saveInt(vibrate, s.vibrateDuration, ::updateIntSetting) })
                    RowDivider(16)
                    // Receives the shared error holder, so its failures show both in its dialog
                    // and under the storage card.
                    MuteScheduleRow(appState, s, settingError)
                }
            }
            item { SettingsHeader(tr("profile.privacy")) }
            item {
                GroupedCard {
                    // Goes through updateBooleanSetting rather than save, but reports to the same
                    // error holder.
                    SwitchRow(tr("profile.searchable"), s.allowSearch) { scope.launch { updateBooleanSetting(appState, it, settingError) } }
                    RowDivider(16)
                    // Each privacy row sends the next scope value that ScopeRow works out from the
                    // current one.
                    ScopeRow(tr("profile.lastSeenVisibility"), s.lastSeenVisibility) { save(UpdateSettingRequest(lastSeenVisibility = it)) }
                    RowDivider(16)
                    ScopeRow(tr("profile.avatarVisibility"), s.avatarVisibility) { save(UpdateSettingRequest(avatarVisibility = it)) }
                    RowDivider(16)
                    ScopeRow(tr("profile.allowAddContact"), s.allowAddContact) { save(UpdateSettingRequest(allowAddContact = it)) }
                    RowDivider(16)
                    ScopeRow(tr("profile.allowNonContactDm"), s.allowNonContactDm) { save(UpdateSettingRequest(allowNonContactDm = it)) }
                    RowDivider(16)
                    ScopeRow(tr("profile.allowGroupInvites"), s.allowGroupInvites) { save(UpdateSettingRequest(allowGroupInvites = it)) }
                    RowDivider(16)
                    // The setting is stored as a number: only 1 shows as on, any other value shows
                    // as off, and the switch writes 1 or 0.
                    SwitchRow(tr("profile.autoTranscribe"), s.defaultAutoTranscribe == 1) {
                        scope.launch { updateDefaultAutoTranscribe(appState, if (it) 1 else 0, settingError) }
                    }
                }
            }
            item { SettingsHeader(tr("profile.storage")) }
            item {
                GroupedCard {
                    val quota = tr("profile.maxQuotaMb")
                    // Each storage limit has its own update function passed to saveInt.
                    NavRow(quota, desc = limitLabel(s.maxQuotaMb), onClick = { saveInt(quota, s.maxQuotaMb, ::updateMaxQuotaMb) })
                    RowDivider(16)
                    val upload = tr("profile.maxUploadMb")
                    NavRow(upload, desc = limitLabel(s.maxUploadMb), onClick = { saveInt(upload, s.maxUploadMb, ::updateMaxUploadMb) })
                    RowDivider(16)
                    val retention = tr("profile.retentionDays")
                    NavRow(retention, desc = limitLabel(s.messageRetentionDays), onClick = { saveInt(retention, s.messageRetentionDays, ::updateMessageRetentionDays) })
                }
                // The only place in the list where settingError is shown, so failures from the
                // notification and privacy rows also appear here.
                settingError.value?.let { DialogErrorText(it) }
            }
            item { GroupedCard { NavRow(tr("profile.securitySettings"), onClick = { showSecurity = true }) } }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        onClick = { scope.launch { profileLogout(appState, logoutError, onLogout) } },
                        modifier = Modifier.fillMaxWidth(),
                        content = S.logoutButtonText,
                    )
                    logoutError.value?.let { DialogErrorText(it) }
                    // Account deletion signs out through the same onLogout callback as the logout
                    // button.
                    DeleteAccountButton(appState, onLogout)
                }
            }
            item(content = S.bottomSpacer)
        }
    }

    /**
     * Copied to a local because a delegated property cannot be smart-cast to non-null.
     */
    val current = me
    /**
     * With no current user, zoom can stay true while nothing is drawn.
     */
    if (zoom && current != null) AvatarZoom(current.avatarUrl, appState.api.mediaClient) { zoom = false }
    if (showSound) {
        AlertDialog(
            onDismissRequest = { showSound = false },
            title = S.notificationSoundTitle,
            text = {
                Column {
                    // A row tap previews the sound, then saves it; the dialog stays open until
                    // Close is tapped.
                    listOf("sparrow_chirp", "cuckoo_call").forEach { sound ->
                        Row(
                            Modifier.fillMaxWidth().selectable(s.notificationSound == sound, role = Role.RadioButton) {
                                previewNotificationSound(sound)
                                save(UpdateSettingRequest(notificationSound = sound))
                            }.padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onClick is null so taps go only to the selectable row, giving one
                            // tap target for both the row and the radio button.
                            RadioButton(selected = s.notificationSound == sound, onClick = null)
                            Spacer(Modifier.width(12.dp))
                            Text(soundLabel(sound))
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showSound = false }, content = S.closeButtonText) },
        )
    }
    /**
     * Closing, either by cancel or after a save finishes, clears intEdit.
     */
    intEdit?.let { edit -> IntSettingDialog(edit) { intEdit = null } }
}

/**
 * Draws nothing until a current user exists. The edit fields are seeded from the user each time
 * the edit button is tapped, so a cancelled edit is thrown away.
 */
@Composable
private fun ProfileHeader(appState: AppState, onZoom: () -> Unit, onChangeAvatar: () -> Unit, uploading: Boolean) {
    val me = appState.currentUser.collectAsState().value ?: return
    val scope = rememberCoroutineScope()
    val showEdit = remember { mutableStateOf(false) }
    val editLoading = remember { mutableStateOf(false) }
    val editError = remember { mutableStateOf<String?>(null) }
    val editName = remember { mutableStateOf("") }
    val editUsername = remember { mutableStateOf("") }
    val editBio = remember { mutableStateOf("") }
    // A blank display name falls back to the username.
    val name = me.displayName.ifBlank { me.username }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(72.dp).clip(CircleShape).clickable(onClick = onZoom)) {
            RemoteImage(me.avatarUrl, appState.api.mediaClient, contentDescription = null, modifier = Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)), contentAlignment = Alignment.Center) {
                    // The placeholder is the name's first character in upper case, or empty text
                    // when the name is empty.
                    Text(name.take(1).uppercase(), style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
                }
            }
        }
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            if (me.username.isNotBlank()) Text("@${me.username}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (me.bio.isNotBlank()) Text(me.bio, style = MaterialTheme.typography.bodyMedium)
            // Disabled while an avatar upload runs, so a second upload cannot start from here.
            TextButton(onClick = onChangeAvatar, enabled = !uploading) { Text(tr("profile.changeAvatar")) }
        }
        // Seeding at tap time means the dialog always opens with the saved values, not with
        // leftovers from a cancelled edit.
        TextButton(onClick = {
            editName.value = me.displayName; editUsername.value = me.username; editBio.value = me.bio
            editError.value = null; showEdit.value = true
        }, content = S.editProfileButtonText)
    }
    if (showEdit.value) {
        // An outside tap cannot close the dialog while the save runs; submitProfileEdit gets the
        // loading, error, field and visibility holders.
        AlertDialog(
            onDismissRequest = { if (!editLoading.value) showEdit.value = false },
            title = S.editProfileTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(editName.value, { editName.value = it }, label = S.displayNameLabel, singleLine = true)
                    OutlinedTextField(editUsername.value, { editUsername.value = it }, label = S.usernameLabel,
                        supportingText = S.usernameHint, singleLine = true)
                    OutlinedTextField(editBio.value, { editBio.value = it }, label = S.bioLabel)
                    editError.value?.let { DialogErrorText(it) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { scope.launch { submitProfileEdit(appState, editLoading, editError, editName, editBio, editUsername, showEdit) } },
                    enabled = !editLoading.value,
                    content = S.editProfileSaveButtonText,
                )
            },
            dismissButton = { TextButton(onClick = { showEdit.value = false }, enabled = !editLoading.value, content = S.editProfileCancelButtonText) },
        )
    }
}

@Composable
private fun SettingsHeader(text: String) {
    Text(text, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(start = 4.dp, top = 8.dp))
}

/**
 * Tapping anywhere on the row sends the opposite of checked. The switch itself holds no state, so
 * it shows the setting until the settings change.
 */
@Composable
private fun SwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onChange(!checked) }.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/** A privacy scope; a tap moves it on: everyone → contacts → nobody → everyone. */
@Composable
private fun ScopeRow(title: String, value: Int, onChange: (Int) -> Unit) {
    // Any value that is not contacts-only or nobody is labelled everyone.
    val label = when (value) {
        PrivacyScope.CONTACTS_ONLY -> tr("profile.scopeContacts")
        PrivacyScope.NOBODY -> tr("profile.scopeNobody")
        else -> tr("profile.scopeEveryone")
    }
    // The next value is (value + 1) % 3, so 1 becomes 2 and 2 becomes 0, and an unknown value such
    // as 7 is labelled everyone but steps to 2.
    NavRow(title, desc = label, onClick = { onChange((value + 1) % 3) })
}

/**
 * The fields are seeded from the saved times each time the row is tapped; saveMuteSchedule gets
 * the field holders and the visibility flag.
 */
@Composable
private fun MuteScheduleRow(appState: AppState, s: UserSetting, settingError: MutableState<String?>) {
    val scope = rememberCoroutineScope()
    val show = remember { mutableStateOf(false) }
    val from = remember { mutableStateOf("") }
    val to = remember { mutableStateOf("") }
    // The schedule counts as off when either end is null or blank, and otherwise shows as from–to.
    val desc = if (s.muteFrom.isNullOrBlank() || s.muteTo.isNullOrBlank()) tr("profile.off") else "${s.muteFrom}–${s.muteTo}"
    NavRow(tr("profile.muteScheduleTitle"), desc = desc, onClick = {
        from.value = s.muteFrom.orEmpty(); to.value = s.muteTo.orEmpty(); show.value = true
    })
    if (show.value) {
        AlertDialog(
            onDismissRequest = { show.value = false },
            title = S.muteScheduleTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The 22:00 and 07:00 texts are placeholders only, so a field left empty is
                    // saved as empty.
                    OutlinedTextField(from.value, { from.value = it }, label = S.muteStartLabel, placeholder = { Text("22:00") }, singleLine = true)
                    OutlinedTextField(to.value, { to.value = it }, label = S.muteEndLabel, placeholder = { Text("07:00") }, singleLine = true)
                    settingError.value?.let { DialogErrorText(it) }
                }
            },
            confirmButton = {
                TextButton(onClick = { scope.launch { saveMuteSchedule(appState, settingError, from, to, show) } }, content = S.muteScheduleSaveButtonText)
            },
            dismissButton = { TextButton(onClick = { show.value = false }, content = S.muteScheduleCancelButtonText) },
        )
    }
}

/**
 * The dialog stays open while save runs and closes only after it returns.
 */
@Composable
private fun IntSettingDialog(edit: IntEdit, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Keyed on edit, so opening another setting resets the text to that setting's value.
    var text by remember(edit) { mutableStateOf(edit.value.toString()) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(edit.title) },
        text = {
            OutlinedTextField(
                text, { v -> if (v.length <= 9 && v.all(Char::isDigit)) text = v },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        },
        confirmButton = {
            TextButton(onClick = { scope.launch { edit.save(text.toIntOrNull() ?: 0); onClose() } }, enabled = text.isNotEmpty(), content = S.numberSettingSaveButtonText)
        },
        dismissButton = { TextButton(onClick = onClose, content = S.cancelButtonText) },
    )
}

/**
 * The confirm text is cleared on every open and must match DELETE exactly, with case and without
 * trimming. Errors show under the button, outside the dialog.
 */
@Composable
private fun DeleteAccountButton(appState: AppState, onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    val show = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    var confirm by remember { mutableStateOf("") }
    TextButton(
        onClick = { confirm = ""; show.value = true },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
        content = S.deleteAccountButtonText,
    )
    error.value?.let { DialogErrorText(it) }
    if (show.value) {
        AlertDialog(
            onDismissRequest = { if (!deleting.value) show.value = false },
            title = S.deleteAccountTitle,
            text = { OutlinedTextField(confirm, { confirm = it }, placeholder = S.deleteConfirmPlaceholder, singleLine = true) },
            confirmButton = {
                TextButton(
                    onClick = { scope.launch { deleteAccount(appState, deleting, error, onLogout, show) } },
                    enabled = confirm == "DELETE" && !deleting.value,
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    content = S.deleteAccountButtonText,
                )
            },
            dismissButton = { TextButton(onClick = { show.value = false }, content = S.cancelButtonText) },
        )
    }
}

/** Message backup, two-factor sign-in, passkeys and the password backup of the encryption keys. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SecurityPage(appState: AppState, onBack: () -> Unit) {
    // Null means no key backup dialog; BACKUP or RESTORE opens KeyBackupDialog in that mode until
    // it closes.
    var keyMode by remember { mutableStateOf<KeyBackupMode?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(title = S.securitySettingsTitle, navigationIcon = { IconButton(onClick = onBack, content = S.securityBackIcon) })
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // The three sections sit one under another in a scrolling column, each with its own
            // state.
            MessageBackupSection(appState)
            TwoFactorSection(appState)
            PasskeySection(appState)
            Column {
                SettingsHeader(tr("e2ee.backupRestore"))
                GroupedCard {
                    NavRow(tr("keyBackup.backupTitle"), onClick = { keyMode = KeyBackupMode.BACKUP })
                    RowDivider(16)
                    NavRow(tr("e2ee.deviceGate.title"), onClick = { keyMode = KeyBackupMode.RESTORE })
                }
            }
        }
    }
    keyMode?.let { KeyBackupDialog(appState, it) { keyMode = null } }
}

/**
 * Any value other than cuckoo_call, including an unknown one, is labelled as the chirp.
 */
@Composable
private fun soundLabel(sound: String): String =
    if (sound == "cuckoo_call") tr("profile.soundCuckoo") else tr("profile.soundChirp")

/**
 * Zero or a negative value means no limit: 0 shows the no-limit text, 250 shows "250".
 */
@Composable
private fun limitLabel(value: Int): String = if (value > 0) value.toString() else tr("profile.noLimit")
