/*
 * Passes the call's video flag to the app's permission host and returns its pair of results
 * unchanged.
 */
package im.hermes.client.call

import im.hermes.client.AndroidPermissionsHost

// 請求通話所需權限（視訊通話時包含相機）
internal suspend fun NeteaseAndroidDriver.requestJoinPermissions(
    params: CallJoinParams,
): Pair<Boolean, Boolean> {
    return AndroidPermissionsHost.requestCallPermissions(params.enableVideo)
}
