/*
 * Calls a callback each time the system reports a default network as available. start first
 * unregisters any earlier callback, so at most one stays registered. Both fields are stored only
 * if registration succeeded, and stop unregisters and clears them.
 */
package im.hermes.client.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import im.hermes.client.HermesApp

class NetworkMonitor {
    private var callback: ConnectivityManager.NetworkCallback? = null
    private var manager: ConnectivityManager? = null

    fun start(onAvailable: () -> Unit) {
        stop()
        val manager = HermesApp.appContext
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                onAvailable()
            }
        }
        val registered = runCatching {
            manager.registerDefaultNetworkCallback(callback)
        }.isSuccess
        if (registered) {
            this.manager = manager
            this.callback = callback
        }
    }

    fun stop() {
        val local = callback
        val localManager = manager
        if (local != null && localManager != null) {
            // Unregister errors are ignored so the fields are still cleared.
            runCatching { localManager.unregisterNetworkCallback(local) }
        }
        callback = null
        manager = null
    }
}
