/*
 * Orders messages by their seq value in ascending order.
 */
package im.hermes.client

import im.hermes.client.model.Message

class MessageSeqComparator<T> : Comparator<Message> {
    override fun compare(o1: Message, o2: Message): Int = compareValues(o1.seq, o2.seq)
}
