package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/**
 * Minimal markdown-ish rich text for chat bubbles: *bold*, _italic_,
 * ~strike~, `code`, ||spoiler||, @mentions. Parsed into an [AnnotatedString]
 * with visual styles only, so no raw HTML ever reaches the renderer.
 * Spoilers are click-to-reveal; the revealed state resets when the text changes.
 */

// Delimiters checked in order; the first one that opens and closes at a position wins.
private val DELIMS: List<Pair<String, RichKind>> = listOf(
    "||" to RichKind.Spoiler,
    "*" to RichKind.Bold,
    "_" to RichKind.Italic,
    "~" to RichKind.Strike,
    "`" to RichKind.Code,
)

/** First http(s) URL in [text]; trims trailing sentence punctuation. */
fun firstUrlIn(text: String): String? =
    text.split(Regex("\\s+"))
        .firstOrNull { it.startsWith("http://") || it.startsWith("https://") }
        ?.trimEnd('.', ',', ';', ')', '）', '】', '。', '!', '?', '!', '?')
        ?.takeIf { it.length > 8 }

/**
 * Delimiters are dropped from the output, so span offsets index the stripped text, not [text].
 * Example: "a *b* c" yields "a b c" with Bold at 2..3. Delimited content is copied verbatim, so
 * spans never nest or overlap and come out in ascending order.
 */
private fun parseRich(text: String): ParsedRich {
    val out = StringBuilder(text.length)
    val spans = mutableListOf<RichSpan>()
    var i = 0
    while (i < text.length) {
        var matched = false
        for ((delim, kind) in DELIMS) {
            if (!text.startsWith(delim, i)) continue
            val open = i + delim.length
            // Opening delim must be followed by a non-space char.
            if (open >= text.length || text[open].isWhitespace()) continue
            // Closing delim must be preceded by a non-space char.
            var close = -1
            var j = open
            while (true) {
                val idx = text.indexOf(delim, j)
                if (idx < 0) break
                // Requiring idx > open keeps empty pairs like "**" as literal text. A closer after
                // a space is skipped and the search goes on, so "*a *b*" bolds "a *b".
                if (idx > open && !text[idx - 1].isWhitespace()) {
                    close = idx
                    break
                }
                j = idx + delim.length
                if (j >= text.length) break
            }
            if (close > open) {
                val start = out.length
                out.append(text, open, close)
                spans.add(RichSpan(start, out.length, kind))
                // Resume after the closing delimiter so it is not emitted or reused as an opener.
                i = close + delim.length
                matched = true
                break
            }
        }
        if (matched) continue
        // @mentions: a run of non-space chars after '@'.
        if (text[i] == '@') {
            var j = i + 1
            // The mention keeps the '@' and any trailing punctuation, so "@bob," spans five chars.
            while (j < text.length && !text[j].isWhitespace()) j++
            if (j > i + 1) {
                val start = out.length
                out.append(text, i, j)
                spans.add(RichSpan(start, out.length, RichKind.Mention))
                i = j
                continue
            }
        }
        // An unmatched delimiter or a lone '@' is kept as a literal char.
        out.append(text[i])
        i++
    }
    return ParsedRich(out.toString(), spans)
}

/**
 * Render [content] as styled, safe text. Links are not rendered inline;
 * spoilers are click-to-reveal.
 */
@Composable
fun RichMessageText(
    content: String,
    color: Color,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    val parsed = remember(content) { parseRich(content) }
    // Whether spoilers are revealed. Keyed on content so it resets when the
    // underlying text changes.
    val revealed = remember(content) { mutableStateOf(false) }

    // Keyed on revealed.value so the hidden style is dropped on reveal. One flag covers every
    // spoiler in the message, so one tap reveals them all.
    val annotated = remember(parsed, color, revealed.value) {
        buildAnnotatedString {
            append(parsed.text)
            parsed.spans.forEach { span ->
                when (span.kind) {
                    RichKind.Bold -> addStyle(SpanStyle(fontWeight = FontWeight.Bold), span.start, span.end)
                    RichKind.Italic -> addStyle(SpanStyle(fontStyle = FontStyle.Italic), span.start, span.end)
                    RichKind.Strike -> addStyle(
                        SpanStyle(textDecoration = TextDecoration.LineThrough),
                        span.start,
                        span.end,
                    )
                    // The tint follows the text colour at 12% alpha; hidden spoilers use 30%.
                    RichKind.Code -> addStyle(
                        SpanStyle(
                            fontFamily = FontFamily.Monospace,
                            background = color.copy(alpha = 0.12f),
                        ),
                        span.start,
                        span.end,
                    )
                    RichKind.Mention -> addStyle(
                        SpanStyle(fontWeight = FontWeight.SemiBold),
                        span.start,
                        span.end,
                    )
                    RichKind.Spoiler -> if (!revealed.value) {
                        // Hidden: paint the glyphs transparent over a tinted bar.
                        addStyle(
                            SpanStyle(
                                color = Color.Transparent,
                                background = color.copy(alpha = 0.30f),
                            ),
                            span.start,
                            span.end,
                        )
                    } else {
                        // Revealed spoilers get an empty style — plain text.
                        addStyle(SpanStyle(), span.start, span.end)
                    }
                }
            }
        }
    }

    // The click handler exists only while spoilers are hidden. After a reveal nothing hides them
    // again until content changes.
    val tap = if (parsed.spans.any { it.kind == RichKind.Spoiler } && !revealed.value) {
        modifier.clickable { revealed.value = true }
    } else {
        modifier
    }
    Text(text = annotated, color = color, style = style, modifier = tap)
}
