package im.hermes.client.ui

/**
 * One shared instance that gives every item a null content type.
 */
private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
