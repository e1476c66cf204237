/*
 * Holds the process-wide CallKit implementation registered through setPlatform and forwards
 * call-ended reports to it.
 */
package im.hermes.client.call

object IosCallKitPlatformProvider {
    @Volatile
    var current: IosCallKitPlatform? = null
        private set

    fun setPlatform(p: IosCallKitPlatform) {
        current = p
    }

    fun reportCallEnded(callId: Long) {
        // Ids of zero or below are ignored, and nothing happens until a platform is registered.
        if (callId > 0L) current?.reportCallEnded(callId)
    }
}
