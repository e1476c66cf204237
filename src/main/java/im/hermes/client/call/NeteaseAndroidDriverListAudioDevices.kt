package im.hermes.client.call

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager

/**
 * Builds the device map for the JS side: the available inputs and outputs plus the current input
 * and output.
 */
internal fun NeteaseAndroidDriver.listAudioDevices(): JSMap {
    // Without appContext, returns empty lists and "default" placeholders for the current input and
    // output.
    val ctx = appContext ?: return jsMap(
        "availableInputs" to JSList<JSMap>(),
        "availableOutputs" to JSList<JSMap>(),
        "currentInput" to jsMap("type" to "default", "name" to "未初始化", "platformValue" to "default"),
        "currentOutput" to jsMap("type" to "default", "name" to "未初始化", "platformValue" to "default"),
    )
    val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // Query every input and output device known to the platform.
    val allDevices = audioManager.getDevices(
        android.media.AudioManager.GET_DEVICES_ALL,
    )
    // Keep only user-facing devices (see isUserFacingAudio).
    val isUserFacing: (AudioDeviceInfo) -> Boolean = this::isUserFacingAudio
    // "uid" joins type and id, so type 2 with id 15 gives "2:15". platformValue is the id alone,
    // "15".
    val inputs = allDevices
        .filter { it.isSource && isUserFacing(it) }
        .map { dev ->
            jsMap(
                "type" to audioDeviceTypeToString(dev.type),
                "name" to (dev.productName?.toString()?.takeIf { it.isNotBlank() } ?: audioDeviceTypeToString(dev.type)),
                "uid" to "${dev.type}:${dev.id}",
                "platformValue" to dev.id.toString(),
            )
        }
    val outputs = allDevices
        .filter { it.isSink && isUserFacing(it) }
        .map { dev ->
            jsMap(
                "type" to audioDeviceTypeToString(dev.type),
                "name" to (dev.productName?.toString()?.takeIf { it.isNotBlank() } ?: audioDeviceTypeToString(dev.type)),
                "uid" to "${dev.type}:${dev.id}",
                "platformValue" to dev.id.toString(),
            )
        }
    // Report the route the user chose (pendingSettings), not the live platform route.
    val ps = pendingSettings
    // A blank audioInputId falls back to "none" when the mic is muted, else "default".
    val rawInput = ps?.audioInputId?.takeIf { it.isNotBlank() }
        ?: if (micMuted) "none" else "default"
    val currentInput = jsMap(
        "type" to rawInput,
        "name" to audioDeviceTypeName(rawInput),
        "platformValue" to rawInput,
    )
    // A chosen Bluetooth route is reported as current only if it is present in `outputs`;
    // otherwise the chosen or default route is reported.
    val chosenOut = ps?.audioOutputId?.takeIf { it.isNotBlank() }
    val connectedBt = chosenOut?.takeIf { NeteaseAudioDeviceHelper.isBluetoothVariant(it) }
    // Counts as connected only if some output's type is a Bluetooth variant.
    val hasRealBt = connectedBt != null &&
        outputs.any { (it["type"] as? String)?.let(NeteaseAudioDeviceHelper::isBluetoothVariant) == true }
    // A chosen Bluetooth route that is not connected is flagged as "upgrading".
    val staleBt = chosenOut != null && !hasRealBt &&
        NeteaseAudioDeviceHelper.isBluetoothVariant(chosenOut)
    val currentOutput =
        if (hasRealBt && connectedBt != null) {
            jsMap(
                "type" to connectedBt,
                "name" to audioDeviceTypeName(connectedBt),
                "platformValue" to connectedBt,
            )
        } else {
            val rawOut = when {
                // With no stored choice, the route is "speaker" unless a headset is connected.
                ps == null -> {
                    // No choice yet: speaker unless a headset is connected
                    if (isHeadsetConnected(ctx)) "default" else "speaker"
                }
                // A stored but blank output means "default".
                ps.audioOutputId.isNullOrBlank() -> "default"
                else -> ps.audioOutputId
            }
            jsMap(
                "type" to rawOut,
                "name" to audioDeviceTypeName(rawOut),
                "platformValue" to rawOut,
            )
        }
    // "upgrading" is added only for a chosen Bluetooth route missing from outputs.
    if (staleBt) currentOutput["upgrading"] = true
    return jsMap(
        "availableInputs" to JSList(inputs),
        "availableOutputs" to JSList(outputs),
        "currentInput" to currentInput,
        "currentOutput" to currentOutput,
    )
}
