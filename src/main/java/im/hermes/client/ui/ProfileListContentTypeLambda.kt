package im.hermes.client.ui

import im.hermes.client.model.UserProfile

// Maps a list index to the content type of the profile at that index.
private class ProfileListContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<UserProfile>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws; contentType receives the profile, not its index.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
