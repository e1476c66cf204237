/*
 * Name ordering identical to the compareTo variant, built on compareValues.
 */
package im.hermes.client.ui

import im.hermes.client.model.Contact

/** Orders contacts by lower-cased display name; a missing name counts as empty. */
class ContactDisplayNameComparatorAlt<T> : Comparator<Contact> {
    override fun compare(a: Contact, b: Contact): Int {
        val na = (a.profile?.displayName ?: "").lowercase()
        val nb = (b.profile?.displayName ?: "").lowercase()
        // Both values are non-null, so compareValues gives the same sign as na.compareTo(nb).
        return compareValues(na, nb)
    }
}
