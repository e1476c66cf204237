package im.hermes.client.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.model.MultipartPart
import kotlinx.coroutines.launch

/**
 * The media API test page (Home → More → Media): a presigned download URL for a key, then a
 * multipart upload — start it, list the parts uploaded elsewhere by number and ETag, complete or
 * abort it — and the list of the media endpoints.
 */
@Composable
fun MediaScreen(state: AppState, onBack: () -> Unit) {
    val parts = MediaScreenComposableSingletons
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf("") }
    val statusMsg = remember { mutableStateOf("") }
    val presignKey = remember { mutableStateOf("") }
    val presignUrl = remember { mutableStateOf("") }
    val mpFileName = remember { mutableStateOf("") }
    val mpContentType = remember { mutableStateOf("") }
    val mpUploadId = remember { mutableStateOf("") }
    val mpKey = remember { mutableStateOf("") }
    val mpParts = remember { mutableStateOf(emptyList<MultipartPart>()) }
    val partNumber = remember { mutableStateOf("") }
    val etag = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = parts.backIcon)
            ProvideTextStyle(MaterialTheme.typography.titleLarge, parts.mediaTitle)
        }
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                MediaField(presignKey, parts.keyLabel, parts.keyPlaceholder, "media.presignKey")
                Button(onClick = { scope.launch { requestPresignedUrl(state, error, statusMsg, presignKey, presignUrl) } }, content = parts.getPresignButtonText)
                if (presignUrl.value.isNotEmpty()) SelectionContainer { Text(presignUrl.value, style = MaterialTheme.typography.bodySmall) }
            }
            item {
                MediaField(mpFileName, parts.fileNameLabel, parts.fileNamePlaceholder, "media.fileName")
                MediaField(mpContentType, parts.contentTypeLabel, parts.contentTypePlaceholder, "media.contentType")
                Button(onClick = { scope.launch { initMultipartUpload(state, error, statusMsg, mpFileName, mpContentType, mpUploadId, mpKey, mpParts) } }, content = parts.initButtonText)
            }
            if (mpUploadId.value.isNotEmpty()) item {
                SelectionContainer { Text("upload_id: ${mpUploadId.value}\nkey: ${mpKey.value}", style = MaterialTheme.typography.bodySmall) }
                parts.step2Description()
                MediaField(partNumber, parts.partNumberLabel, null, "media.partNumber")
                MediaField(etag, parts.etagLabel, parts.etagPlaceholder, "media.etag")
                val number = partNumber.value.trim().toIntOrNull()
                OutlinedButton(enabled = number != null && etag.value.isNotBlank(), onClick = {
                    mpParts.value = mpParts.value.filter { it.partNumber != number } + MultipartPart(number!!, etag.value.trim())
                    partNumber.value = ""; etag.value = ""
                }, content = parts.addPartButtonContent)
                mpParts.value.sortedWith(partNumberComparator()).forEach { Text("#${it.partNumber}  ${it.etag}", style = MaterialTheme.typography.bodySmall) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(enabled = mpParts.value.isNotEmpty(), onClick = {
                        scope.launch { completeMultipartUpload(state, error, statusMsg, mpUploadId, mpKey, mpParts) }
                    }, content = parts.completeButtonText)
                    OutlinedButton(onClick = { scope.launch { abortMultipartUpload(state, error, statusMsg, mpUploadId, mpKey, mpParts) } }, content = parts.abortButtonText)
                }
            }
            item {
                if (statusMsg.value.isNotEmpty()) Text(statusMsg.value, Modifier.testTag("media.status"))
                if (error.value.isNotEmpty()) ErrorText(error.value)
            }
            item(content = parts.endpointsCardItem)
        }
    }
}

@Composable
private fun MediaField(value: MutableState<String>, label: @Composable () -> Unit, placeholder: (@Composable () -> Unit)?, tag: String) =
    OutlinedTextField(value.value, { value.value = it }, Modifier.fillMaxWidth().testTag(tag), label = label, placeholder = placeholder, singleLine = true)

/** One endpoint of the media API: its method, path and what it does. */
@Composable
fun MediaApiEndpointRow(method: String, path: String, description: String) {
    Row(verticalAlignment = Alignment.Top) {
        Text(method, Modifier.width(64.dp), fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.labelMedium)
        Column {
            Text(path, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
            Text(description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
