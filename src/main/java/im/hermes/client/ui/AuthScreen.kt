/*
 * Runs sign-in as a four-step sequence held in step: identifier entry, code entry, second-factor
 * (TOTP) entry and profile setup. Every field lives in a remembered MutableState that the submit
 * helpers read and write directly. A helper moves the page on by setting step, shows progress
 * through loading and reports through error and statusMsg. The public config fetched from the
 * server decides which identifier tabs and which OAuth buttons appear. A country-code picker in a
 * bottom sheet sets the prefix joined to the typed phone number.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.OAuthProvider
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.isOAuthProviderSupported
import im.hermes.client.model.AuthResponse
import im.hermes.client.model.PublicAppConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Choices for the country-code picker: a dialling code with a name in traditional Chinese,
 * simplified Chinese and English. The first entry is the starting code.
 */
private val COUNTRY_CODES = listOf(
    CountryCode("+86", "中國大陸", "中国大陆", "China mainland"),
    CountryCode("+886", "台灣", "台湾", "Taiwan"),
    CountryCode("+852", "香港", "香港", "Hong Kong"),
    CountryCode("+853", "澳門", "澳门", "Macau"),
    CountryCode("+65", "新加坡", "新加坡", "Singapore"),
    CountryCode("+60", "馬來西亞", "马来西亚", "Malaysia"),
    CountryCode("+81", "日本", "日本", "Japan"),
    CountryCode("+82", "韓國", "韩国", "South Korea"),
    CountryCode("+1", "美國 / 加拿大", "美国 / 加拿大", "United States / Canada"),
    CountryCode("+44", "英國", "英国", "United Kingdom"),
    CountryCode("+61", "澳洲", "澳大利亚", "Australia"),
)

/**
 * Sign-in: a phone number (with country code) or e-mail address gets a one-time code; the code,
 * then a second factor when the account has one, signs in. Google / Apple and the server's test
 * login are the other ways in. A new account sets up its profile before [onLoggedIn].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthScreen(state: AppState, onLoggedIn: () -> Unit, onBackToServer: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The page's current step. The helpers advance it and backToStart returns it to identifier
    // entry.
    val step = remember { mutableStateOf(AuthStep.IdentifierEntry) }
    val identifier = remember { mutableStateOf(IdentifierKind.Phone) }
    var countryCode by remember { mutableStateOf(COUNTRY_CODES.first().code) }
    var phone by remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val totpCode = remember { mutableStateOf("") }
    // Filled when a sign-in answer asks for a second factor, then handed to submitTotpCode with
    // the typed TOTP code.
    val challengeToken = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val statusMsg = remember { mutableStateOf("") }
    val displayName = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val ccSheetOpen = remember { mutableStateOf(false) }
    val ccQuery = remember { mutableStateOf("") }
    // Passed to the picker rows. Collecting it here recomposes them when the current language
    // changes.
    val ccLang = I18n.current.collectAsState()
    // Starts from the PublicAppConfig() defaults and is replaced only on a successful fetch. The
    // fetch runs again whenever state.baseUrl changes, and a failed fetch keeps the values already
    // held.
    var config by remember { mutableStateOf(PublicAppConfig()) }
    LaunchedEffect(state.baseUrl) { state.api.getPublicConfig().onSuccess { config = it } }

    // The dialling code plus only the digits of the typed number, so '+852' and '9123 4567' give
    // '+85291234567'.
    val composedPhone = countryCode + phone.filter(Char::isDigit)
    val parts = ComposableSingletonsAuthScreenKt
    // Read once per composition; both the buttons' enabled flags and start() use this snapshot.
    val busy = loading.value
    // Every action goes through start, which launches its block in the page's scope only when no
    // request is in flight. The block's receiver is the launched scope, which several helpers take
    // as an argument.
    fun start(block: suspend CoroutineScope.() -> Unit) {
        if (!busy) scope.launch(block = block)
    }
    // Returns to the first step with the code, TOTP code, challenge, error and status cleared. The
    // identifier kind, phone and e-mail are kept, so a code can be requested again without
    // retyping.
    fun backToStart() {
        step.value = AuthStep.IdentifierEntry
        code.value = ""; totpCode.value = ""; challengeToken.value = ""; error.value = ""; statusMsg.value = ""
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only the code and TOTP steps offer a way back; profile setup offers Skip instead.
            if (step.value == AuthStep.CodeEntry || step.value == AuthStep.TOTPEntry) {
                IconButton(onClick = ::backToStart, content = parts.backIcon)
            }
            Text(tr(stepTitleKey(step.value)), style = MaterialTheme.typography.headlineSmall)
        }
        if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())

        when (step.value) {
            AuthStep.IdentifierEntry -> {
                // The phone/e-mail tabs appear only when the server enables e-mail. Without them
                // the current kind stays as it is, which is phone unless it was changed earlier.
                if (config.emailEnabled) {
                    SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                        IdentifierKind.entries.forEachIndexed { i, kind ->
                            SegmentedButton(
                                selected = identifier.value == kind,
                                onClick = { identifier.value = kind; error.value = "" },
                                shape = SegmentedButtonDefaults.itemShape(i, IdentifierKind.entries.size),
                            ) { Text(tr(if (kind == IdentifierKind.Email) "auth.email" else "auth.phone")) }
                        }
                    }
                }
                if (identifier.value == IdentifierKind.Email) {
                    AuthField(email, "auth.email", KeyboardType.Email)
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedButton(onClick = { ccSheetOpen.value = true }) { Text(countryCode) }
                        OutlinedTextField(
                            value = phone,
                            onValueChange = { phone = it },
                            label = { Text(tr("auth.phone")) },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // This submitAuthCode call passes no code, only the destination fields, statusMsg
                // and step. The code step calls the form that also takes the code. The button is
                // enabled only while idle and when the field of the chosen kind is not blank.
                Button(
                    onClick = { start { submitAuthCode(state, composedPhone, loading, error, identifier, email, statusMsg, step) } },
                    enabled = !busy && (if (identifier.value == IdentifierKind.Email) email.value.isNotBlank() else phone.isNotBlank()),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(tr("auth.sendCode")) }
                // Test login is offered in e-mail mode only and sends the typed address without a
                // code.
                if (identifier.value == IdentifierKind.Email) {
                    TextButton(
                        onClick = { start { testLogin(state, loading, error, email, onLoggedIn, challengeToken, totpCode, step, this) } },
                        enabled = !busy && email.value.isNotBlank(),
                    ) { Text(tr("auth.testLogin")) }
                }
                // One launcher shared by both provider buttons, so Google and Apple take the same
                // path through signInWithOAuth.
                val oauth = { provider: OAuthProvider ->
                    start { signInWithOAuth(provider, state, loading, error, statusMsg, onLoggedIn, challengeToken, totpCode, step, this) }
                }
                // A provider button needs both the server's flag and support from
                // isOAuthProviderSupported on this platform.
                if (config.googleOAuthEnabled && isOAuthProviderSupported(OAuthProvider.Google)) {
                    OutlinedButton(onClick = { oauth(OAuthProvider.Google) }, enabled = !busy, modifier = Modifier.fillMaxWidth(), content = parts.googleSignInButtonText)
                }
                if (config.appleOAuthEnabled && isOAuthProviderSupported(OAuthProvider.Apple)) {
                    OutlinedButton(onClick = { oauth(OAuthProvider.Apple) }, enabled = !busy, modifier = Modifier.fillMaxWidth(), content = parts.appleSignInButtonText)
                }
                TextButton(onClick = onBackToServer) { Text(tr("auth.changeServer")) }
            }
            AuthStep.CodeEntry -> {
                // Echoes where the code was sent: the e-mail address or the composed phone number.
                Text(if (identifier.value == IdentifierKind.Email) email.value else composedPhone)
                AuthField(code, "auth.code", KeyboardType.NumberPassword)
                Button(
                    onClick = {
                        start {
                            // Besides the code, this form receives onLoggedIn, the challenge and
                            // TOTP states, step and the launch scope: the same outputs testLogin
                            // uses to route its answer.
                            submitAuthCode(state, composedPhone, loading, error, identifier, email, code, onLoggedIn,
                                statusMsg, challengeToken, this, totpCode, step)
                        }
                    },
                    enabled = !busy && code.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(tr("auth.verify")) }
                // Returns to the first step, where a new code can be sent or the number changed.
                TextButton(onClick = ::backToStart, content = parts.resendChangeNumberButtonText)
            }
            AuthStep.TOTPEntry -> {
                AuthField(totpCode, "auth.totpCode", KeyboardType.NumberPassword)
                // submitTotpCode gets the stored challenge token with the typed code. Unlike the
                // code step, it is not given step.
                Button(
                    onClick = { start { submitTotpCode(state, loading, error, challengeToken, totpCode, onLoggedIn, this) } },
                    enabled = !busy && totpCode.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(tr("auth.verify")) }
                // Cancel drops the challenge and goes back to the start.
                TextButton(onClick = ::backToStart, content = parts.cancelLoginButtonText)
            }
            // Reached when a helper finds the account new, as testLogin does after acceptLogin
            // succeeds.
            AuthStep.ProfileSetup -> {
                AuthField(displayName, "profile.displayNameLabel")
                AuthField(username, "profile.usernameLabel")
                Text(tr("profile.usernameHint"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                AuthField(bio, "profile.bioLabel")
                // submitProfile takes the three fields and onLoggedIn. Save stays enabled even
                // when every field is blank.
                Button(
                    onClick = { start { submitProfile(state, loading, error, displayName, bio, username, onLoggedIn) } },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(tr("profile.save")) }
                // Skip leaves with the profile unset, straight to onLoggedIn.
                TextButton(onClick = onLoggedIn, content = parts.skipForNowButtonText)
            }
        }
        // The status and error lines sit below every step, so a message set by a helper stays
        // visible whichever step it moves to.
        if (statusMsg.value.isNotEmpty()) Text(statusMsg.value, color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (error.value.isNotEmpty()) ErrorText(error.value)
    }

    // The picker is drawn outside the scrolling column. Dismissing it closes it and leaves the
    // code unchanged.
    if (ccSheetOpen.value) {
        ModalBottomSheet(onDismissRequest = { ccSheetOpen.value = false }) {
            OutlinedTextField(
                value = ccQuery.value,
                onValueChange = { ccQuery.value = it },
                placeholder = parts.countryCodeSearchPlaceholder,
                leadingIcon = parts.countryCodeSearchIcon,
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
            // Recomputed on every query change from the trimmed query; CountryCode.matches decides
            // what passes.
            val shown = COUNTRY_CODES.filter { it.matches(ccQuery.value.trim()) }
            LazyColumn(Modifier.padding(horizontal = 16.dp)) {
                // Each row gets the shown list, the current code, a setter for it, and the query,
                // sheet-open and language states.
                items(shown.size) { i ->
                    IdentifierEntryItem(i, shown, countryCode, { countryCode = it }, ccQuery, ccSheetOpen, ccLang)
                }
            }
        }
    }
}

/**
 * Maps each step to the i18n key of its heading. The when covers every AuthStep, so a new step has
 * to be added here.
 */
private fun stepTitleKey(step: AuthStep) = when (step) {
    AuthStep.IdentifierEntry -> "auth.title"
    AuthStep.CodeEntry -> "auth.codeTitle"
    AuthStep.TOTPEntry -> "auth.totpTitle"
    AuthStep.ProfileSetup -> "auth.profileTitle"
}

/**
 * A single-line field bound both ways to a MutableState, labelled through tr and given the chosen
 * keyboard type.
 */
@Composable
private fun AuthField(value: MutableState<String>, labelKey: String, type: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(tr(labelKey)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * The server's test login (e-mail, no code), routed like an OAuth answer: a second factor first,
 * then profile setup for a new account or straight in.
 */
private suspend fun testLogin(
    appState: AppState,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    email: MutableState<String>,
    onLoggedIn: () -> Unit,
    challengeToken: MutableState<String>,
    totpCode: MutableState<String>,
    step: MutableState<AuthStep>,
    scope: CoroutineScope,
) {
    // Marks the page busy and clears any old error before the request, so the progress bar shows
    // and start() refuses new actions.
    loading.value = true; error.value = ""
    appState.api.testLogin(email.value.trim())
        .onSuccess { auth: AuthResponse ->
            if (auth.challengeToken.isNotEmpty() && auth.requiredFactors.contains("totp")) {
                challengeToken.value = auth.challengeToken
                totpCode.value = ""
                step.value = AuthStep.TOTPEntry
            } else if (acceptLogin(appState, scope, error, auth)) {
                if (auth.isNewUser) step.value = AuthStep.ProfileSetup else onLoggedIn()
            }
        }
        .onFailure { error.value = I18n.get("auth.loginFailed").replace("{n}", it.message ?: "") }
    // Cleared after success and failure alike so the page is usable again. When onLoggedIn is
    // called, it runs before this line.
    loading.value = false
}
