package im.hermes.client.ui

import im.hermes.client.model.UserProfile

// Maps a list index to the key of the profile at that index.
private class ProfileListKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<UserProfile>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws; key receives the profile, not its index.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
