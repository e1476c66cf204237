/*
 * Content-type function for section list items that always returns null.
 */
package im.hermes.client.ui

/** Default contentType for list items: always null. */
object SectionNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
