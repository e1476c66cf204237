/*
 * Passes backend push-token registration to NeteasePushConfig with the application context, and
 * skips it with a console message when that context is null.
 */
package im.hermes.client.push

import im.hermes.client.HermesApp
import im.hermes.client.network.HermesApi
import kotlinx.coroutines.CoroutineScope

fun registerPlatformPushToken(api: HermesApi, scope: CoroutineScope) {
    val context = HermesApp.appContext
    if (context == null) {
        println("[HermesPush] Android context missing; skip backend push-token registration")
        return
    }
    NeteasePushConfig.registerBackendPushToken(context, api, scope)
}
