/*
 * Sorts contacts by name without regard to case, for example "alice" before "Bob".
 */
package im.hermes.client.ui

import im.hermes.client.model.Contact

/** Orders contacts by lower-cased display name; a missing name counts as empty. */
class ContactDisplayNameComparator<T> : Comparator<Contact> {
    override fun compare(a: Contact, b: Contact): Int {
        val na = (a.profile?.displayName ?: "").lowercase()
        val nb = (b.profile?.displayName ?: "").lowercase()
        // Strings compare by UTF-16 code unit, so an empty name sorts before any non-empty one.
        return na.compareTo(nb)
    }
}
