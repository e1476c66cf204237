/*
 * An immutable holder for a call party's name, avatar URL and seedId.
 */
package im.hermes.client.ui

internal data class CallPartyInfo(val name: String, val avatarUrl: String, val seedId: Long)
