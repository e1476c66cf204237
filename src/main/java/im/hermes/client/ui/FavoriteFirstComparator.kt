/*
 * Sorts favorites first by comparing isFavorite with the arguments swapped, so true ranks before
 * false.
 */
package im.hermes.client.ui

import im.hermes.client.model.Contact

import java.util.Comparator

import kotlin.comparisons.compareValues

// Orders favorite contacts before the others
internal class FavoriteFirstComparator : Comparator<Contact> {
    override fun compare(a: Contact, b: Contact): Int = compareValues(b.isFavorite, a.isFavorite)
}
