/*
 * Renders a screen for looking up online presence, either for one user id or for a list of ids,
 * using the api taken from AppState. The single and batch lookups each keep their own input,
 * result, error and loading state in remembered Compose state. They share lastQueryTime, which
 * holds the message of whichever query finished last. Each lookup runs in a coroutine from the
 * composition scope and writes its outcome back into that state. The LazyColumn is then rebuilt
 * from the state, adding progress, error, timestamp and result items only when they apply. Both
 * batch buttons route through executeBatchQuery, and every result row is drawn by
 * PresenceResultCard.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.PresenceInfo

import kotlinx.coroutines.launch

@Composable
fun PresenceScreen(appState: AppState, onBack: () -> Unit) {
    // Fetched again on every recomposition, so each query uses whatever api AppState returns at
    // that moment.
    val api = appState.getApi()
    // Compose cancels this scope when the screen leaves composition, which also cancels any query
    // still in flight.
    val scope = rememberCoroutineScope()
    // Kept as State rather than read once, so the all-contacts button reads contacts.value at
    // click time and gets the current list.
    val contacts = appState.contacts.collectAsState()

    // 单个查询状态
    var singleQuery by remember { mutableStateOf("") }
    // Null means no card is shown; the failure branch resets it to null so an old card does not
    // sit under a new error.
    var singleResult by remember { mutableStateOf<PresenceInfo?>(null) }
    var singleError by remember { mutableStateOf<String?>(null) }
    var isSingleLoading by remember { mutableStateOf(false) }

    // 批量查询状态
    var batchQuery by remember { mutableStateOf("") }
    // Replaced as a whole on each successful batch; a failed batch leaves it untouched, so earlier
    // results stay visible beside the error.
    var batchResults by remember { mutableStateOf<List<PresenceInfo>>(emptyList()) }
    var batchError by remember { mutableStateOf<String?>(null) }
    var isBatchLoading by remember { mutableStateOf(false) }

    // 全局刷新时间
    var lastQueryTime by remember { mutableStateOf<String?>(null) }

    // Shared by the typed-list button and the all-contacts button. It raises the loading flag,
    // clears any old error, waits for the api result, and then writes either the results or an
    // error message.
    fun executeBatchQuery(ids: List<Long>) {
        scope.launch {
            isBatchLoading = true
            batchError = null
            api.getBatchPresence(ids)
                .onSuccess { resp ->
                    batchResults = resp.presences
                    // batchResults is assigned just above, so the count is the new list's size;
                    // with three presences returned, "{n}" becomes "3".
                    lastQueryTime = I18n.get("presence.batchUpdated").replace("{n}", "${batchResults.size}")
                    batchError = null
                }
                .onFailure { e ->
                    batchError = I18n.get("presence.batchQueryFailed").replace("{n}", e.message.toString())
                }
            // Runs after either branch, so both batch buttons, which are disabled while loading,
            // become usable again.
            isBatchLoading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(tr("presence.title")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = tr("presence.backContent"))
                    }
                }
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            // 单个查询区块
            item {
                Spacer(Modifier.height(12.dp))
                Text(tr("presence.querySection"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.subtitle1)
                Spacer(Modifier.height(8.dp))
            }

            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedTextField(
                        value = singleQuery,
                        onValueChange = { singleQuery = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(tr("presence.userIdLabel")) },
                        singleLine = true
                    )
                    // toLongOrNull returns null for empty text, non-digits, or numbers beyond Long
                    // range, such as "abc" or "99999999999999999999". In that case only the error
                    // is set, no request is made, and any earlier result stays visible.
                    Button(
                        onClick = {
                            val uid = singleQuery.toLongOrNull()
                            if (uid != null) {
                                // Same load, clear, query, reset sequence as executeBatchQuery,
                                // applied to the single-lookup state.
                                scope.launch {
                                    isSingleLoading = true
                                    singleError = null
                                    api.getPresence(uid)
                                        .onSuccess {
                                            singleResult = it
                                            // Overwrites any batch message, since lastQueryTime is
                                            // shared by both lookups.
                                            lastQueryTime = I18n.get("presence.singleUpdated")
                                        }
                                        .onFailure { e ->
                                            singleError = I18n.get("presence.queryFailed")
                                                .replace("{n}", e.message.toString())
                                            singleResult = null
                                        }
                                    // Re-enables the query button through enabled =
                                    // !isSingleLoading.
                                    isSingleLoading = false
                                }
                            } else {
                                singleError = I18n.get("presence.invalidUserId")
                            }
                        },
                        enabled = !isSingleLoading
                    ) {
                        Text(tr("presence.queryBtn"))
                    }
                }
            }

            // Items are emitted conditionally, so the progress bar appears and disappears as
            // isSingleLoading changes and the LazyColumn recomposes.
            if (isSingleLoading) {
                item {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                    )
                }
            }

            // singleError is a delegated local and cannot be smart-cast, so the text below uses !!
            // after this null check.
            if (singleError != null) {
                item {
                    Text(
                        text = singleError!!,
                        color = MaterialTheme.colors.error,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                }
            }

            // The card is added only while a single result exists.
            singleResult?.let { p ->
                item {
                    Spacer(Modifier.height(8.dp))
                    PresenceResultCard(p)
                }
            }

            // 分隔
            item { Spacer(Modifier.height(16.dp)) }
            item {
                Divider()
                Spacer(Modifier.height(16.dp))
            }

            // 批量查询区块
            item {
                Text(tr("presence.batchSection"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.subtitle1)
                Spacer(Modifier.height(8.dp))
            }

            item {
                OutlinedTextField(
                    value = batchQuery,
                    onValueChange = { batchQuery = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr("presence.batchLabel")) },
                    maxLines = 3
                )
                Spacer(Modifier.height(8.dp))
            }

            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Splits on commas, trims each piece, and drops pieces that do not parse. For
                    // example, "12, 7,x,,30" gives [12, 7, 30]. Duplicate ids are kept, and only
                    // an empty list produces the error instead of a request.
                    Button(
                        onClick = {
                            val ids = batchQuery.split(",")
                                .mapNotNull { it.trim().toLongOrNull() }
                            if (ids.isNotEmpty()) {
                                executeBatchQuery(ids)
                            } else {
                                batchError = I18n.get("presence.invalidUserIdList")
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !isBatchLoading
                    ) {
                        Text(tr("presence.batchQueryBtn"))
                    }

                    // Builds the id list from the contacts' contactId values and writes it into
                    // batchQuery, so the text field shows exactly the ids being queried.
                    OutlinedButton(
                        onClick = {
                            val contactIds = contacts.value.map { it.contactId }
                            if (contactIds.isNotEmpty()) {
                                batchQuery = contactIds.joinToString(",")
                                // Sends the same ids that were written to batchQuery; nothing is
                                // parsed back from the text.
                                executeBatchQuery(contactIds)
                            } else {
                                // Sets only the error and leaves any previous batch results and
                                // query text as they were.
                                batchError = I18n.get("presence.contactsEmpty")
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !isBatchLoading
                    ) {
                        Text(tr("presence.allContactsBtn"))
                    }
                }
            }

            // Mirrors the single-lookup progress bar for the batch lookup.
            if (isBatchLoading) {
                item {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                    )
                }
            }

            // Same !! pattern as the single error, guarded by this null check.
            if (batchError != null) {
                item {
                    Text(
                        text = batchError!!,
                        color = MaterialTheme.colors.error,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                }
            }

            // 全局更新时间
            if (lastQueryTime != null) {
                // lastQueryTime is either the single-lookup message or the batch message with its
                // count, wrapped in the lastQueryLabel template.
                item {
                    Text(
                        text = tr("presence.lastQueryLabel").replace("{n}", lastQueryTime.toString()),
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.caption,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                }
            }

            // 批量结果列表
            if (batchResults.isNotEmpty()) {
                // Header showing the result count; for example, five presences turn "{n}" into
                // "5".
                item {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        tr("presence.batchResultsTitle").replace("{n}", batchResults.size.toString()),
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.subtitle2
                    )
                    Spacer(Modifier.height(4.dp))
                }
                // Compose requires item keys to be unique within a LazyColumn, so keying on userId
                // relies on each user appearing once in the response.
                items(batchResults, key = { it.userId }) { p ->
                    PresenceResultCard(p)
                    Spacer(Modifier.height(6.dp))
                }
            } else if (!isBatchLoading && batchError == null && batchQuery.isNotEmpty()) {
                // Shown when there are no results, nothing is loading, there is no error and the
                // field has text. This also covers text that was typed but never queried, and a
                // query that succeeded with an empty list.
                item {
                    Text(
                        text = tr("presence.noBatchData"),
                        color = androidx.compose.ui.graphics.Color.Gray,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                }
            }

            // Bottom padding so the last card is not flush with the screen edge.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * Draws one presence as a card: a colored dot for the online state, the user id, an online or
 * offline label in the same color as the dot, and an optional last-seen line.
 */
@Composable
private fun PresenceResultCard(p: PresenceInfo) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = 2.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // 在线状态圆点
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(
                        color = if (p.isOnline) androidx.compose.ui.graphics.Color(0xFF4CAF50)
                                else androidx.compose.ui.graphics.Color(0xFF9E9E9E),
                        shape = CircleShape
                    )
            )
            // Gap between the status dot and the text column.
            Spacer(Modifier.width(12.dp))

            // 用户信息
            Column(modifier = Modifier.weight(1f) ) {
                // The user id is inserted into the resultUserId template through its "{n}"
                // placeholder.
                Text(
                    tr("presence.resultUserId").replace("{n}", "${p.userId}"),
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(2.dp))
                // The same isOnline flag chooses both the label and its color, so the text always
                // matches the dot.
                Text(
                    if (p.isOnline) tr("presence.online") else tr("presence.offline"),
                    color = if (p.isOnline) androidx.compose.ui.graphics.Color(0xFF4CAF50)
                            else androidx.compose.ui.graphics.Color(0xFF9E9E9E),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.caption
                )

                // The last-seen line is rendered only when lastSeenAt has text, and its value is
                // inserted into the lastSeen template.
                if (p.lastSeenAt.isNotEmpty()) {
                    Text(
                        text = tr("presence.lastSeen").replace("{n}", p.lastSeenAt),
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.caption
                    )
                }
            }
        }
    }
}
