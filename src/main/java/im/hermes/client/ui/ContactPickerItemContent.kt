/*
 * Draws one contact row of a lazy list with a divider under it; a tap on the row calls onCall with
 * 1, a tap on its manage control with 2.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import im.hermes.client.model.Contact
import io.ktor.client.HttpClient

internal class ContactPickerItemContent(
    private val items: List<Contact>,
    private val httpClient: HttpClient,
    private val onCall: (Contact, Int) -> Unit,
    ) {
        /**
         * The index must lie within items, otherwise List.get throws IndexOutOfBoundsException.
         */
        @Composable
        fun invoke(scope: LazyItemScope, index: Int) {
            // Read once so both click handlers report the same contact.
            val c = items[index]
            ContactPickerRow(
                contact = c,
                httpClient = httpClient,
                onClick = { onCall(c, 1) },
                onManageClick = { onCall(c, 2) },
            )
            HorizontalDivider()
            }
        }
