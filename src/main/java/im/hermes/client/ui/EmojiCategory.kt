/*
 * Groups a list of emoji strings under a key and an icon.
 */
package im.hermes.client.ui

internal class EmojiCategory(val key: String, val icon: String, val emojis: List<String>)
