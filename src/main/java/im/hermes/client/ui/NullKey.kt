/*
 * A function object that ignores its argument and always returns null.
 */
package im.hermes.client.ui

private object NullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
