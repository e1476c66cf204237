package im.hermes.client.ui

// Default contentType for the profile list: no item has a content type.
private object ProfileListNullLambda : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every row shares the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
