/*
 * Plain Int codes for an audience scope, compared as raw numbers.
 */
package im.hermes.client.model

object PrivacyScope {
    const val EVERYONE = 0
    const val CONTACTS_ONLY = 1
    const val NOBODY = 2
}
