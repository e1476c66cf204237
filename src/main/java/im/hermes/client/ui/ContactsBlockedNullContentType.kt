/*
 * Content-type function that ignores its argument and always returns null.
 */
package im.hermes.client.ui

object ContactsBlockedNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
