package im.hermes.client.ui

import im.hermes.client.model.UserProfile

private class NewConversationContentType(private val items: List<UserProfile>) : (Int) -> Any?
{
    override fun invoke(index: Int): Any? {
        // The item is looked up, but no content type is derived from it
        items[index]
        // Every row reports a null content type, so all rows share one type.
        return null
    }
}
