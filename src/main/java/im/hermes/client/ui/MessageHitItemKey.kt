/*
 * Keys each hit as convId#messageId, e.g. "7#120", ignoring the index.
 */
package im.hermes.client.ui

import im.hermes.client.AppState

@Suppress("UNUSED_PARAMETER")
internal val messageHitItemKey: (Int, AppState.LocalMessageHit) -> Any =
    { index, hit -> "${hit.convId}#${hit.message.id}" }
