/*
 * Shows one device row in a lazy list inside a grouped card, with flags for whether it is the
 * current device and whether a kick is running. A kick click only stores the device in
 * confirmKick, so another component can ask for confirmation first.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import im.hermes.client.model.Device

/**
 * 单个设备条目：标出当前设备（当前设备 ID 为 0 时不标）以及正在踢出的设备
 */
@Composable
private fun LazyItemScope.DeviceItem(
    items: List<Device>,
    index: Int,
    kicking: SnapshotStateList<String>,
    currentDeviceId: State<Long>,
    confirmKick: MutableState<Device?>,
) {
    val d = items[index]
    // A device ID that is not numeric parses to null and never matches; for example "42" matches a
    // current ID of 42.
    val isCurrent = d.deviceId.toLongOrNull() == currentDeviceId.value
        && currentDeviceId.value != 0L
    GroupedCard {
        DeviceCard(
            d = d,
            isCurrent = isCurrent,
            isBusy = d.deviceId in kicking,
            onClickKick = { confirmKick.value = d },
        )
    }
}
