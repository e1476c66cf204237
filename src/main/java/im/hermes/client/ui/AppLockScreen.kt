/*
 * Shows a PIN field and an unlock button over everything else. The button passes the typed PIN to
 * AppState.unlockApp and turns a false answer into a wrong-PIN message.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr

/** Drawn instead of every page while the app is locked; the right PIN unlocks it. */
@Composable
fun AppLockScreen(state: AppState) {
    // Held only in this composable and emptied after every unlock attempt, right or wrong.
    var pin by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf(false) }
    // Centred vertically, with 16 dp between the icon, title, field, message and button.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.primary)
        Text(tr("appLock.title"), style = MaterialTheme.typography.titleLarge)
        // Anything that is not a digit is dropped as it is typed, so pasting '12-34' gives '1234'.
        // Any edit also hides the wrong-PIN message.
        OutlinedTextField(
            value = pin,
            onValueChange = { pin = it.filter(Char::isDigit); wrong = false },
            label = { Text(tr("appearance.appLock.pin")) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            modifier = Modifier.fillMaxWidth(),
        )
        // Shown only after a failed attempt, until the next edit.
        if (wrong) ErrorText(tr("appLock.wrongPin"))
        // Stays disabled until at least four digits are typed. On a tap, wrong takes the negated
        // result of unlockApp, then the field is emptied so a retry starts blank.
        Button(
            onClick = { wrong = !state.unlockApp(pin); pin = "" },
            enabled = pin.length >= 4,
            modifier = Modifier.fillMaxWidth(),
            content = appLockUnlockButtonContent,
        )
    }
}
