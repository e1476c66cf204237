package im.hermes.client.ui

// Default contentType for the contact list: no item has a content type.
private object ContactListNullLambda : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every row shares the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
