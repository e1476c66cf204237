package im.hermes.client.db

/** A row of DraftEntity: a conversation's unsent draft, stored encrypted. */
data class DraftEntity(val convId: Long, val content: String)
