/*
 * Serializable wrapper for audit log entries; a missing logs field decodes as an empty list.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class AuditLogResponse(
    val logs: List<AuditLogEntry> = emptyList(),
)
