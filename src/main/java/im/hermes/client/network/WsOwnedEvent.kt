package im.hermes.client.network

/**
 * Events are tagged with the exact session owner that created their live socket.
 * Ownership is checked by reference identity, not equality.
 */
class WsOwnedEvent<T>(val owner: Any, val value: T) {
    /**
     * Reference identity, so an equal but distinct owner from a new session never matches.
     */
    fun isOwnedBy(expectedOwner: Any): Boolean = owner === expectedOwner
}
