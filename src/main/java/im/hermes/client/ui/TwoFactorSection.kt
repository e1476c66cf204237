package im.hermes.client.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.TOTPSetupResult
import kotlinx.coroutines.launch

// twoFactor.disableButton — подпись OutlinedButton выключения 2FA
private val disableButtonOutlined: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.disableButton"), fontWeight = FontWeight.Medium) }

// twoFactor.enableButton — подпись кнопки включения 2FA
private val enableButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.enableButton"), fontWeight = FontWeight.SemiBold) }

// twoFactor.disableConfirm — кнопка подтверждения выключения 2FA
private val disableConfirmButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.disableConfirm"), fontWeight = FontWeight.SemiBold) }

// twoFactor.cancel — «Отмена» в TextButton
private val cancelTextButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.cancel")) }

// twoFactor.disableButton — заголовок диалога выключения 2FA
private val disableButtonTitle: (@Composable () -> Unit) = { Text(tr("twoFactor.disableButton"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }

// twoFactor.confirmEnable — кнопка подтверждения включения 2FA
private val confirmEnableButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.confirmEnable"), fontWeight = FontWeight.SemiBold) }

// twoFactor.cancel — «Отмена» в OutlinedButton
private val cancelOutlinedButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.cancel")) }

/**
 * Settings section for TOTP two-factor authentication: it loads the status, runs setup and
 * confirmation, and disables via a code dialog.
 */
@Composable
fun TwoFactorSection(appState: AppState) {
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current

    // Stays false until the first reload() succeeds, so the setup button shows while loading.
    var enabled by remember { mutableStateOf(false) }
    var pendingSetup by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Setup flow state
    var setupResult by remember { mutableStateOf<TOTPSetupResult?>(null) }
    var code by remember { mutableStateOf("") }

    // Disable flow state
    var showDisableDialog by remember { mutableStateOf(false) }
    var disableCode by remember { mutableStateOf("") }
    var disableError by remember { mutableStateOf<String?>(null) }

    // Sets enabled and pendingSetup from the server. On failure both keep their previous values
    // and only error is set.
    suspend fun reload() {
        appState.api.getTOTPStatus()
            .onSuccess {
                enabled = it.enabled; pendingSetup = it.pendingSetup
            }
            .onFailure { error = I18n.get("twoFactor.loadStatusFailed").replace("{n}", it.message.orEmpty()) }
    }

    // Keyed on Unit, so the status loads once when the section enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            tr("twoFactor.title"),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface
        )
        Text(
            when {
                enabled -> tr("twoFactor.statusEnabled")
                // The setup status shows only while 2FA is off and a setup result is held locally;
                // an enabled account always shows the enabled status first.
                setupResult != null -> tr("twoFactor.statusSetup")
                else -> tr("twoFactor.statusDisabled")
            },
            style = MaterialTheme.typography.bodySmall,
            color = if (enabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // One error slot serves loading, setup and confirmation; the disable dialog uses its own
        // disableError.
        error?.let { TwoFaErrorNotice(it) }

        if (enabled) {
            // Already enabled — offer to disable
            OutlinedButton(
                onClick = { showDisableDialog = true },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.6f)),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
            ) { Text(tr("twoFactor.disableCta")) }
        } else {
            // Setup flow — either idle or with a generated result
            if (setupResult == null) {
                Button(
                    onClick = {
                        scope.launch {
                            // busy disables the setup button while the request runs, so repeated
                            // taps cannot start parallel setup requests.
                            busy = true
                            error = null
                            appState.api.setupTOTP()
                                .onSuccess { setupResult = it }
                                .onFailure { error = I18n.get("twoFactor.setupFailed").replace("{n}", it.message.orEmpty()) }
                            // Runs after either outcome, because onSuccess and onFailure both
                            // return without throwing.
                            busy = false
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp),
                    shape = RoundedCornerShape(14.dp),
                ) { Text(tr("twoFactor.setupCta")) }

                // The server reports a setup started earlier but not confirmed; the hint is shown
                // only until a new setup result is held locally.
                if (pendingSetup) {
                    Text(
                        tr("twoFactor.pendingSetupHint"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // The else branch is only reached when setupResult is non-null, and a delegated
                // local cannot be smart-cast, so the assertion holds here.
                val result = setupResult!!

                TOTPSetupPanel(
                    result = result,
                    clipboard = clipboard,
                    code = code,
                    onCodeChange = { code = it; error = null },
                    busy = busy,
                    onConfirm = {
                        scope.launch {
                            busy = true
                            error = null
                            appState.api.confirmTOTP(code)
                                .onSuccess {
                                    // Clearing setupResult first closes the panel; reload() then
                                    // sets enabled from the server, so the disable button appears
                                    // only once the server confirms it.
                                    setupResult = null
                                    reload()
                                }
                                .onFailure {
                                    error = I18n.get("twoFactor.confirmFailed").replace("{n}", it.message.orEmpty())
                                }
                            // Reset after reload() returns, so the confirm and cancel buttons stay
                            // disabled until the refreshed status is in.
                            busy = false
                        }
                    },
                    onCancel = {
                        setupResult = null
                        code = ""
                    },
                )
            }
        }
    }

    // Disable confirmation dialog
    if (showDisableDialog) {
        AlertDialog(
            onDismissRequest = { showDisableDialog = false; disableCode = ""; disableError = null },
            title = { Text(tr("twoFactor.disableDialogTitle"), fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        tr("twoFactor.disablePrompt"),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    TwoFaSoftField(
                        value = disableCode,
                        onValueChange = { disableCode = it.filter(Char::isDigit).take(6) },
                        label = tr("twoFactor.codeInputLabel"),
                    )
                    disableError?.let { TwoFaErrorNotice(it) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The previous failure message is hidden before each attempt, so a
                            // stale error is not left next to a new try.
                            disableError = null
                            appState.api.disableTOTP(disableCode)
                                .onSuccess {
                                    // The dialog closes and the code is wiped only on success; on
                                    // failure the code stays for correction.
                                    showDisableDialog = false
                                    disableCode = ""
                                    reload()
                                }
                                .onFailure { disableError = I18n.get("twoFactor.incorrectCode") }
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) { Text(tr("twoFactor.disableConfirm")) }
            },
            dismissButton = {
                TextButton(onClick = { showDisableDialog = false; disableCode = ""; disableError = null }) {
                    Text(tr("twoFactor.cancel"))
                }
            },
            shape = RoundedCornerShape(20.dp),
        )
    }
}

/**
 * Shows the QR code, the secret and the otpauth URL, plus a six-digit confirmation field. If
 * decodePngToBitmap returns null, the QR block is skipped and the secret and URL remain.
 */
@Composable
private fun TOTPSetupPanel(
    result: TOTPSetupResult,
    clipboard: ClipboardManager,
    code: String,
    onCodeChange: (String) -> Unit,
    busy: Boolean,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // Decode the QR image only when its data changes
    val bitmap = remember(result.qrPngBase64) { decodePngToBitmap(result.qrPngBase64) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // QR image
        bitmap?.let { bmp ->
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                TwoFaLabel(tr("twoFactor.scanQrLabel"))
                Box(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        bitmap = bmp,
                        contentDescription = tr("twoFactor.qrContentDesc"),
                        modifier = Modifier.size(190.dp),
                    )
                }
            }
        }

        // Secret (tap to copy)
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            TwoFaLabel(tr("twoFactor.manualSecretLabel"))
            TwoFaCodeBlock {
                ClickableText(
                    text = buildAnnotatedString {
                        withStyle(SpanStyle(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.SemiBold)) {
                            // Groups the secret in fours for reading, e.g. "ABCDEFGHIJ" is shown
                            // as "ABCD EFGH IJ"; the clipboard gets the ungrouped secret.
                            append(result.secret.chunked(4).joinToString(" "))
                        }
                    },
                    style = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                    onClick = { clipboard.setText(AnnotatedString(result.secret)) },
                )
                Text(
                    tr("twoFactor.tapToCopy"),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        // URI (tap to copy)
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            TwoFaLabel(tr("twoFactor.otpauthUrlLabel"))
            TwoFaCodeBlock {
                ClickableText(
                    text = AnnotatedString(result.otpauthUrl),
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontFamily = FontFamily.Monospace,
                        color = MaterialTheme.colorScheme.onSurface,
                    ),
                    onClick = { clipboard.setText(AnnotatedString(result.otpauthUrl)) },
                )
                Text(
                    tr("twoFactor.pasteSupportHint"),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Code input to confirm
        TwoFaSoftField(
            value = code,
            onValueChange = { onCodeChange(it.filter(Char::isDigit).take(6)) },
            label = tr("twoFactor.codeInputLabel"),
            enabled = !busy,
        )

        // Shown only while setup confirmation runs, matching the disabled field and buttons.
        if (busy) LinearProgressIndicator(Modifier.fillMaxWidth().clip(RoundedCornerShape(4.dp)))

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = onConfirm,
                enabled = !busy && code.length == 6,
                modifier = Modifier.weight(1f).heightIn(min = 46.dp),
                shape = RoundedCornerShape(14.dp),
            ) { Text(tr("twoFactor.confirmCta")) }

            OutlinedButton(
                onClick = onCancel,
                enabled = !busy,
                modifier = Modifier.heightIn(min = 46.dp),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            ) { Text(tr("twoFactor.cancelCta")) }
        }
    }
}

// ── Local helpers ──

@Composable
private fun TwoFaLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.primary,
    )
}

/**
 * Surface-coloured rounded block that stacks copyable values with their hints.
 */
@Composable
private fun TwoFaCodeBlock(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content,
    )
}

/**
 * Full-width error text on a faint error-tinted background.
 */
@Composable
private fun TwoFaErrorNotice(message: String) {
    Text(
        message,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.error.copy(alpha = 0.10f))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    )
}

/**
 * The label is a separate Text above the field rather than the TextField label slot. Indicator
 * lines are transparent in every state, so the container colour alone marks the field.
 */
@Composable
private fun TwoFaSoftField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean = true,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 4.dp),
        )
        TextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = FontFamily.Monospace),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.surface,
                unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                disabledContainerColor = MaterialTheme.colorScheme.surface,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            ),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Reads whether two-factor sign-in is on and whether a setup waits for its code; a failure goes to [error]. */
internal suspend fun reloadTwoFactorState(
    appState: AppState,
    enabled: MutableState<Boolean>,
    pendingSetup: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    appState.api.getTOTPStatus()
        .onSuccess { enabled.value = it.enabled; pendingSetup.value = it.pendingSetup }
        .onFailure { error.value = I18n.get("twoFactor.loadStatusFailed").replace("{n}", it.message.orEmpty()) }
}
