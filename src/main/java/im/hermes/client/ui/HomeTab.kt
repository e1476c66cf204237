/*
 * Four tabs, whose ordinals follow this declaration order.
 */
package im.hermes.client.ui

enum class HomeTab { CONVERSATIONS, CONTACTS, CALLS, MORE }
