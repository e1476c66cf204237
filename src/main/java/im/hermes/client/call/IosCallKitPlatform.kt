package im.hermes.client.call

/**
 * iOS CallKit plugin surface.
 */
interface IosCallKitPlatform {
    /**
     * Notify CallKit that [callId] has ended.
     */
    fun reportCallEnded(callId: Long)
}
