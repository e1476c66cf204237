/*
 * Serializable request body pairing an identity token with device details; SerialName maps the
 * snake_case wire keys, while platform keeps its property name.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FirebaseCallbackRequest(
    @SerialName("id_token")      val idToken: String,
    @SerialName("device_name")   val deviceName: String,
    val platform: String,
    @SerialName("hardware_key")  val hardwareKey: String = "",
)
