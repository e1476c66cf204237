package im.hermes.client

import java.util.Comparator

// Orders hits newest first by message creation time.
internal class SearchLocalMessagesGlobalComparator : Comparator<AppState.LocalMessageHit> {
            /**
             * Swapped arguments give descending order; equal seconds compare as 0, keeping input
             * order in stable sorts.
             */
            override fun compare(first: AppState.LocalMessageHit, second: AppState.LocalMessageHit): Int =
                compareValues(epochSecondsOfIso(second.message.createdAt), epochSecondsOfIso(first.message.createdAt))
        }
