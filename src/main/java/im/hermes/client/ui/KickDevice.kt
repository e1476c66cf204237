/*
 * Kicks a device through the API and clears the device from the shared kicking list, which
 * DeviceItem reads to show the card as busy.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.snapshots.SnapshotStateList
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Device

/**
 * 踢出目标设备：成功后重新加载设备列表，失败时弹出提示，
 * 最后无论结果如何都把该设备从进行中列表里移除
 */
private suspend fun kickDevice(
    appState: AppState,
    target: Device,
    kicking: SnapshotStateList<String>,
    snackbarHostState: SnackbarHostState,
) {
    appState.api.kickDevice(target.deviceId).also { res ->
        if (res.isSuccess) appState.loadDevices()
        res.exceptionOrNull()?.let {
            snackbarHostState.showSnackbar(I18n.get("devices.logoutFailed"))
        }
    }
    // This runs after showSnackbar has suspended, so on failure the card stays busy until the
    // message is dismissed or times out.
    kicking.remove(target.deviceId)
}
