package im.hermes.client.call

import im.hermes.client.AndroidPermissionsHost

/**
 * 依 enableVideo 向 AndroidPermissionsHost 申請通話權限，回傳兩個 Boolean 的結果。
 */
internal suspend fun CallJoinParams.joinPermissionsBlock(): Pair<Boolean, Boolean> {
    // This suspends until requestCallPermissions returns, and its exceptions are not caught here.
    return AndroidPermissionsHost.requestCallPermissions(enableVideo)
}
