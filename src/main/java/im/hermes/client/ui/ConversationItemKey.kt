/*
 * Keys each conversation row by its id, ignoring the list index.
 */
package im.hermes.client.ui

import im.hermes.client.model.Conversation

@Suppress("UNUSED_PARAMETER")
internal val conversationItemKey: (Int, Conversation) -> Any = { index, conv -> conv.id }
