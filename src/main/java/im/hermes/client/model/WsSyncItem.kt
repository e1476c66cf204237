/*
 * Wraps one sync event; a missing event key decodes as null.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class WsSyncItem(
    val event: WsSyncEvent? = null,
)
