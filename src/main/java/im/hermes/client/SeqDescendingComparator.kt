/*
 * Swapping a and b sorts messages by seq, highest first.
 */
package im.hermes.client

import im.hermes.client.model.Message

class SeqDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as Message).seq, (a as Message).seq)
}
