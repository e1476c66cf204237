/*
 * Function object that returns null for any item it receives.
 */
package im.hermes.client.ui

object GroupMembersContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
