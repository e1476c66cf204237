/*
 * Content-type function for contact list items that always returns null.
 */
package im.hermes.client.ui

/** Default contentType for list items: always null. */
object ContactNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
