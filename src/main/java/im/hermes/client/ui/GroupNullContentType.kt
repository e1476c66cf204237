/*
 * Content-type function for group list items that always returns null.
 */
package im.hermes.client.ui

/** Default contentType for list items: always null. */
object GroupNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
