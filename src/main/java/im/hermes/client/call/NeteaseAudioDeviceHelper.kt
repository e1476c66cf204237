package im.hermes.client.call

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager

/** A JSON-like object map, as [listAudioDevices] reports devices. */
internal typealias JSMap = MutableMap<String, Any?>
internal typealias JSList<T> = ArrayList<T>

internal fun jsMap(vararg pairs: Pair<String, Any?>): JSMap = mutableMapOf(*pairs)

/** Route type strings used as device "type" values: every Bluetooth route starts with "bluetooth". */
internal object NeteaseAudioDeviceHelper {
    fun isBluetoothVariant(value: String): Boolean = value.startsWith("bluetooth")
}

internal fun audioDeviceTypeToString(type: Int): String = when (type) {
    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "earpiece"
    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE -> "speaker"
    AudioDeviceInfo.TYPE_BUILTIN_MIC -> "microphone"
    AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "wired"
    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "bluetooth_sco"
    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "bluetooth_a2dp"
    AudioDeviceInfo.TYPE_BLE_HEADSET, AudioDeviceInfo.TYPE_BLE_SPEAKER -> "bluetooth_le"
    AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_DEVICE -> "usb"
    else -> "other"
}

/** Display name of a route type string; other values (e.g. device ids) are shown as they are. */
internal fun audioDeviceTypeName(type: String): String = when {
    type == "default" -> "系統預設"
    type == "none" -> "無"
    type == "earpiece" -> "聽筒"
    type == "speaker" -> "揚聲器"
    type == "microphone" -> "內建麥克風"
    type == "wired" -> "有線耳機"
    type == "usb" -> "USB 音訊"
    NeteaseAudioDeviceHelper.isBluetoothVariant(type) -> "藍牙耳機"
    else -> type
}

/** True when a wired, USB or Bluetooth headset is an output right now. */
internal fun isHeadsetConnected(ctx: Context): Boolean {
    val am = ctx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
    return am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        .map { audioDeviceTypeToString(it.type) }
        .any { it == "wired" || it == "usb" || NeteaseAudioDeviceHelper.isBluetoothVariant(it) }
}
