/*
 * Tags the range from start to end with one inline formatting kind.
 */
package im.hermes.client.ui

data class RichSpan(
    val start: Int,
    val end: Int,
    val kind: RichKind,
)
