/*
 * Sorts section entries by their key string, with "#" moved to the end.
 */
package im.hermes.client.ui

import im.hermes.client.model.Contact

/** Orders contact sections by key, with the "#" section placed after all letters. */
class SectionKeyComparator<T> : Comparator<Map.Entry<String, List<Contact>>> {
    override fun compare(a: Map.Entry<String, List<Contact>>, b: Map.Entry<String, List<Contact>>): Int {
        // "~" has a higher code point than every ASCII letter and digit, so "#" sorts after "Z"
        // and "z". Keys with higher code points, such as accented letters, still sort after it.
        fun k(key: String) = if (key == "#") "~" else key
        return k(a.key).compareTo(k(b.key))
    }
}
