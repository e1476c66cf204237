/*
 * Pairs a plain text string with its list of rich spans.
 */
package im.hermes.client.ui

internal data class ParsedRich(val text: String, val spans: List<RichSpan>)
