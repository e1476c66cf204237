/*
 * Lists the inline formatting kinds that a RichSpan can carry.
 */
package im.hermes.client.ui

/** 内联格式的种类。 */
enum class RichKind {
    Bold,
    Italic,
    Strike,
    Code,
    Spoiler,
    Mention,
}
