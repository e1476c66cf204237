package im.hermes.client.ui

import im.hermes.client.model.Contact

/* Maps a list index to the key of the contact at that index. */
internal class ContactItemKey(private val key: (Contact) -> Any, private val items: List<Contact>):
    (Int) -> Any {
        /**
         * Index must lie within items, or the list lookup throws.
         */
        override fun invoke(index: Int): Any = key(items[index])
    }
