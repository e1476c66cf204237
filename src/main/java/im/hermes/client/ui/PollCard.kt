/*
 * Renders a poll message as a chat bubble and provides the dialog that drafts a new poll. PollCard
 * reads the options, per-option counts, voter total and the current user's own selections from a
 * Message, derives each option's share, and gives each PollOptionRow a click handler that computes
 * the user's complete new selection and passes it to onVote. The card keeps no state of its own,
 * so what it shows changes only when a new Message arrives. PollComposerDialog holds the draft
 * question, options and mode switches in remembered Compose state and enables its confirm button
 * only when they are valid. On confirm it cleans the options and maps the quiz answer to its
 * position in the cleaned list before calling onCreate, and PollToggleRow draws the dialog's three
 * switches.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import im.hermes.client.i18n.tr
import im.hermes.client.model.Message

import kotlin.math.roundToInt

/**
 * Inline poll bubble. Displays the poll title, options, vote progress bars
 * and voter count. Tapping an option passes the caller's new selection to
 * [onVote].
 */
@Composable
fun PollCard(
    msg: Message,
    isMine: Boolean,
    userId: Long,
    onVote: (List<Int>) -> Unit
) {
    // Nothing is drawn for a message without options, which also keeps every later index into
    // options and counts in range.
    val options = msg.pollOptions
    if (options.isEmpty()) return
    // counts is padded or cut to the size of options: missing entries read as 0 and extra ones are
    // ignored, so 3 options with pollVoteCounts [5] give [5, 0, 0].
    val counts = options.indices.map { msg.pollVoteCounts.getOrElse(it) { 0 } }
    val voterCount = msg.pollVoterCount
    // pollVotes is keyed by the user id as a string; a user with no entry gets an empty list, so
    // no option shows as selected.
    val myVotes = msg.pollVotes[userId.toString()] ?: emptyList()
    // A poll is treated as a quiz whenever a correct option index is present, whatever that index
    // is.
    val isQuiz = msg.pollCorrectOption != null

    // Own messages use primary with onPrimary content and others use surfaceVariant with
    // onSurface; accent tints option backgrounds, bars and selected icons, so it switches to
    // onPrimary to stay visible on a primary bubble.
    val bgColor = if (isMine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
    val textColor = if (isMine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    val subColor = if (isMine) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.72f) else MaterialTheme.colorScheme.onSurfaceVariant
    val accent = if (isMine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary

    // The row fills the width and pushes the bubble to the end for own messages and to the start
    // for others.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Width stays between 240 and 320 dp, so progress bars have room even when every label is
        // short.
        Surface(
            modifier = Modifier.widthIn(min = 240.dp, max = 320.dp),
            shape = RoundedCornerShape(18.dp),
            color = bgColor,
            contentColor = textColor
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A blank question falls back to a translated default title.
                Text(
                    text = msg.content.ifBlank { tr("poll.defaultTitle") },
                    color = textColor,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                // The meta line joins the choice mode, the visibility and, for quizzes, a badge
                // with a middle dot, giving for example the single-choice label, then the public
                // label, when neither anonymous nor quiz.
                val multipleLabel = tr("poll.multipleChoice")
                val singleLabel = tr("poll.singleChoice")
                val anonymousLabel = tr("poll.anonymousVote")
                val publicLabel = tr("poll.publicVote")
                val quizLabel = tr("poll.quizBadge")
                val meta = buildList {
                    add(if (msg.pollAllowMultiple) multipleLabel else singleLabel)
                    add(if (msg.pollAnonymous) anonymousLabel else publicLabel)
                    if (isQuiz) add(quizLabel)
                }.joinToString(" · ")
                Spacer(Modifier.height(3.dp))
                Text(meta, color = subColor, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(10.dp))

                // Options appear in stored order, and index is both the value sent in a vote and
                // the key into counts and myVotes.
                options.forEachIndexed { index, label ->
                    if (index > 0) Spacer(Modifier.height(6.dp))
                    val selected = index in myVotes
                    val isCorrect = msg.pollCorrectOption == index
                    // The share is count over voters, not over total votes, so with multiple
                    // choice shares can add past 1: 10 voters with counts [8, 6] give 0.8 and 0.6.
                    // With zero voters every share is 0, avoiding a division by zero.
                    PollOptionRow(
                        text = label,
                        count = counts[index],
                        fraction = if (voterCount > 0) counts[index].toFloat() / voterCount else 0f,
                        selected = selected,
                        correct = isCorrect,
                        accentColor = accent,
                        textColor = textColor,
                        subColor = subColor,
                        onClick = {
                            val next = if (msg.pollAllowMultiple) {
                                // In multiple-choice mode a tap toggles only this option: with
                                // myVotes [0, 2], tapping 2 gives [0] and tapping 1 gives [0, 2,
                                // 1]. onVote always gets the whole new selection, not a change.
                                if (selected) myVotes - index else myVotes + index
                            } else {
                                // In single-choice mode tapping the chosen option clears the vote
                                // to an empty list and any other tap replaces it, so at most one
                                // index is sent.
                                if (selected) emptyList() else listOf(index)
                            }
                            onVote(next)
                        }
                    )
                }

                Spacer(Modifier.height(10.dp))
                // The {n} placeholder in the translated template is replaced by the voter total.
                Text(
                    text = tr("poll.voterCount").replace("{n}", voterCount.toString()),
                    color = subColor,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Draws one option as a rounded, clickable strip: a translucent background, a bar behind it filled
 * to the vote share, then an icon, the label, the raw count and a rounded percentage. Selected and
 * correct options both get a stronger tint, a filled check icon and the accent colour, so only the
 * semibold label sets the quiz answer apart.
 */
@Composable
private fun PollOptionRow(
    text: String,
    count: Int,
    fraction: Float,
    selected: Boolean,
    correct: Boolean,
    accentColor: Color,
    textColor: Color,
    subColor: Color,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(14.dp)
    // Background and bar alphas rise from 0.10 and 0.20 to 0.16 and 0.34 when the option is
    // selected or correct.
    val tint = if (selected || correct) 0.16f else 0.10f
    val barTint = if (selected || correct) 0.34f else 0.20f
    // The share is clamped to 0..1 because fillMaxWidth takes a fraction in that range and
    // multiple-choice shares can exceed 1; the percentage text uses the same clamped value, so it
    // never shows more than 100%.
    val barFraction = fraction.coerceIn(0f, 1f)
    // clip comes before background and clickable so both the tint and the touch ripple follow the
    // rounded shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .clip(shape)
            .background(accentColor.copy(alpha = tint))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // Vote-share bar behind the label.
        Row(Modifier.matchParentSize(), horizontalArrangement = Arrangement.Start) {
            // The bar sits in a Row sized by matchParentSize, so it spans the strip's full height
            // however the label wraps, and it grows from the leading edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth(barFraction)
                    .fillMaxHeight()
                    .background(accentColor.copy(alpha = barTint))
            )
        }
        // Placed after the bar inside the Box, this content is drawn on top of it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val icon = when {
                selected || correct -> Icons.Filled.CheckCircle
                else -> Icons.Outlined.Circle
            }
            // With no content description, accessibility services skip the icon and read only the
            // texts.
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (selected || correct) accentColor else subColor
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the label the remaining width and keeps the count and percentage at
            // the trailing edge.
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = textColor,
                fontWeight = if (correct) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.width(8.dp))
            Text("$count", color = subColor, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.width(6.dp))
            // The percentage is the clamped share times 100 rounded to the nearest whole number: 1
            // vote from 3 voters gives 0.333 and shows 33%.
            Text(
                "${(barFraction * 100).roundToInt()}%",
                color = textColor,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * Composer dialog for creating a poll. Calls [onCreate] with the trimmed
 * question, the non-blank options in order, and the mode toggles.
 */
@Composable
fun PollComposerDialog(
    onDismiss: () -> Unit,
    onCreate: (
        question: String,
        options: List<String>,
        allowMultiple: Boolean,
        anonymous: Boolean,
        correctIndex: Int?
    ) -> Unit
) {
    // All draft state is remembered here, so it survives recomposition but starts over each time
    // the dialog enters composition.
    val question = remember { mutableStateOf("") }
    // The draft starts with two empty options, the floor the remove button keeps; a state list
    // makes edits, additions and removals recompose the dialog.
    val options = remember { mutableStateListOf("", "") }
    val allowMultiple = remember { mutableStateOf(false) }
    // New polls default to anonymous, single choice and no quiz.
    val anonymous = remember { mutableStateOf(true) }
    val quizMode = remember { mutableStateOf(false) }
    // Index into `options` of the correct answer. Resolved to its position
    // among the submitted non-blank options at submit time.
    val correctOptionIndex = remember { mutableStateOf(0) }

    // Only non-blank options count toward the required two.
    val filledOptions = options.count { it.isNotBlank() }
    // Create needs a non-blank question, at least two non-blank options and, in quiz mode, a
    // marked index that exists and points at a non-blank option; options ["Yes", " ", "No"] with
    // index 1 marked leave it disabled.
    val canCreate = question.value.isNotBlank() &&
        filledOptions >= 2 &&
        (
            !quizMode.value ||
                (correctOptionIndex.value in options.indices && options[correctOptionIndex.value].isNotBlank())
            )

    // One colour set is shared by every field: surfaceVariant containers with the indicator line
    // hidden in all states.
    val fieldColors = TextFieldDefaults.colors(
        focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent
    )

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("poll.createTitle")) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TextField(
                    value = question.value,
                    onValueChange = { question.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr("poll.questionLabel")) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = fieldColors
                )
                Spacer(Modifier.height(10.dp))
                // Each field writes back into the state list by its index, so typing replaces
                // exactly that entry.
                options.forEachIndexed { index, value ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Quiz mode lets the creator mark one option as correct
                        // via a radio button. In normal mode no radio is shown.
                        if (quizMode.value) {
                            RadioButton(
                                selected = correctOptionIndex.value == index,
                                onClick = { correctOptionIndex.value = index }
                            )
                        }
                        // Labels number options from 1 by filling {n} in the translated template.
                        TextField(
                            value = value,
                            onValueChange = { options[index] = it },
                            modifier = Modifier.weight(1f),
                            label = { Text(tr("poll.optionLabel").replace("{n}", (index + 1).toString())) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = fieldColors
                        )
                        // The remove button appears only when there are more than two options, so
                        // the list never drops below two.
                        if (options.size > 2) {
                            // After a removal the mark moves back one when an earlier option was
                            // removed, and resets to 0 only when it now points past the end.
                            IconButton(onClick = {
                                options.removeAt(index)
                                if (index < correctOptionIndex.value) {
                                    correctOptionIndex.value -= 1
                                } else if (correctOptionIndex.value >= options.size) {
                                    correctOptionIndex.value = 0
                                }
                            }) {
                                Icon(Icons.Filled.Close, contentDescription = null)
                            }
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                }
                // Add is offered only below ten options, capping the list at ten.
                if (options.size < 10) {
                    TextButton(onClick = { options.add("") }) {
                        Text(tr("poll.addOption"))
                    }
                }
                if (quizMode.value) {
                    Text(
                        tr("poll.markCorrectHint"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(bottom = 6.dp)
                    )
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    PollToggleRow(
                        text = tr("poll.anonymousVote"),
                        checked = anonymous.value,
                        onCheckedChange = { anonymous.value = it }
                    )
                    RowDivider(12)
                    // Multiple choice is disabled while quiz mode is on.
                    PollToggleRow(
                        text = tr("poll.multipleChoice"),
                        checked = allowMultiple.value,
                        onCheckedChange = { allowMultiple.value = it },
                        enabled = !quizMode.value
                    )
                    RowDivider(12)
                    // Turning quiz mode on also clears multiple choice, so a quiz is always single
                    // choice; turning it off leaves multiple choice as it is.
                    PollToggleRow(
                        text = tr("poll.quizModeLabel"),
                        checked = quizMode.value,
                        onCheckedChange = {
                            quizMode.value = it
                            if (it) allowMultiple.value = false
                        }
                    )
                }
            }
        },
        confirmButton = {
            Button(
                enabled = canCreate,
                shape = RoundedCornerShape(12.dp),
                onClick = {
                    val clean = options.map { it.trim() }.filter { it.isNotBlank() }
                    val correct = if (quizMode.value) {
                        // The mark is resolved by counting the non-blank options before it, since
                        // blanks removed before it shift positions: ["A", "", "B"] with index 2
                        // marked clean to ["A", "B"] and give 1. The result is in range because the
                        // button is enabled only when canCreate checked the index.
                        options.take(correctOptionIndex.value).count { it.isNotBlank() }
                    } else null
                    onCreate(
                        question.value.trim(),
                        clean,
                        allowMultiple.value,
                        anonymous.value,
                        correct
                    )
                }
            ) { Text(tr("group.create")) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(tr("common.cancel")) }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = MaterialTheme.colorScheme.surface
    )
}

/**
 * Shows a label and a trailing checkbox in a full-width row at least 48 dp tall; when disabled,
 * the label is dimmed and the checkbox ignores taps. enabled comes before the callback, so callers
 * pass onCheckedChange by name or as a trailing lambda.
 */
@Composable
private fun PollToggleRow(
    text: String,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .padding(start = 12.dp, end = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text,
            modifier = Modifier.weight(1f),
            color = if (enabled) MaterialTheme.colorScheme.onSurface
                else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            style = MaterialTheme.typography.bodyMedium
        )
        Checkbox(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}
