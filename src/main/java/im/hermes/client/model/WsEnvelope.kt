package im.hermes.client.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One WebSocket frame, both ways: {"type":"new_message","payload":{...}}. The payload is decoded
 * per type by whoever handles it; a frame without one decodes with a null payload.
 */
@Serializable
data class WsEnvelope(val type: String = "", val payload: JsonElement? = null)
